/*
 * Adapter for a Wi-Fi access point list in which each string's first character is a digit code and
 * the rest is the label shown. getView shows row 0 only as tctext_tmp and other rows as their text
 * with a blank icon. getDropDownView turns row 0 into a search row whose progress bar follows code
 * 0 or 1, and gives other rows a signal icon chosen by the digit. The search button vibrates
 * briefly, resets row 0 to "00", redraws the list and starts a Wi-Fi scan when Wi-Fi is on.
 */
package com.brilarex.myzik_arkas;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class ApListInfoAdapter extends ArrayAdapter<String> {
    /**
     * The same list is passed to the superclass, so items.set(0, ...) changes what the adapter
     * displays.
     */
    private ArrayList<String> items;
    private Context mContext;

    public ApListInfoAdapter(Context context, int textViewResourceId,
            ArrayList<String> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.add_aplist_item, null);
        }
        String o = null;
        // A negative position gets the list_bg01 background and no content, since o stays null.
        if (position >= 0) {
            o = items.get(position);
        } else {
            if (v != null)
                v.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.list_bg01));
        }
        
        if (o != null) {
            TextView tctext = (TextView) v.findViewById(R.id.ssidtext);
            TextView tctext_tmp = (TextView) v.findViewById(R.id.ssidtext_tmp);
            Button btnSearch = (Button) v.findViewById(R.id.wifiesearch);
            ProgressBar pbSearch = (ProgressBar) v.findViewById(R.id.wifiesearch_pb);
            // The text and icon lookups below assume R.layout.add_aplist_item contains all these
            // views; each item needs at least one leading digit, or substring and Integer.valueOf
            // throw.
            tctext.setTextColor(Color.parseColor("#000000"));

            ImageView tcimg = (ImageView) v.findViewById(R.id.LvIV);
 
            btnSearch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Vibrator vibe = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vibe.vibrate(50);
                    WifiManager mainWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

                    // Code 0 keeps the dropdown's progress bar visible on row 0 while the scan
                    // runs; the label part "0" is not shown because tctext is hidden on that row.
                    items.set(0, "00");
                    notifyDataSetChanged();
                    // WiFi重新掃描
                    if (mainWifi.isWifiEnabled() == true) {
                        mainWifi.startScan();
                    }
                }
            });  

            // In the closed view, row 0 shows only tctext_tmp; the search button is hidden and
            // made unclickable.
            if (position == 0) {
                tctext_tmp.setVisibility(View.VISIBLE);
                pbSearch.setVisibility(View.GONE);
                btnSearch.setVisibility(View.GONE);
                btnSearch.setClickable(false);
                tctext.setVisibility(View.GONE);
                tcimg.setVisibility(View.GONE);
            }
            else {
                tctext_tmp.setVisibility(View.GONE);
                pbSearch.setVisibility(View.GONE);
                btnSearch.setVisibility(View.GONE);
                tctext.setVisibility(View.VISIBLE);
                tcimg.setVisibility(View.VISIBLE);
            }
            
            if (v != null) {
                // Odd and even positions get alternating background colours.
                if (position % 2 == 1) {
                    v.setBackgroundColor(Color.parseColor("#EEEEEE"));
                } else {
                    v.setBackgroundColor(Color.parseColor("#E5E5E5"));
                }
            }
            if (tctext != null) {
                // Drops the leading code digit, so "3abc" is shown as "abc".
                tctext.setText(o.substring(1));

                // The closed view always uses the blank icon; signal icons appear only in
                // getDropDownView.
                tcimg.setImageResource(R.drawable.sblank);
            }
        }
        return v;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.add_aplist_item, null);
        }
        String o = null;
        if (position >= 0) {
            o = items.get(position);
        } else {
            if (v != null) {
                v.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.list_bg01));
            }
        }
        if (o != null) {
            TextView tctext = (TextView) v.findViewById(R.id.ssidtext);
            TextView tctext_tmp = (TextView) v.findViewById(R.id.ssidtext_tmp);

            tctext.setTextColor(Color.parseColor("#000000"));

            ImageView tcimg = (ImageView) v.findViewById(R.id.LvIV);
            Button btnSearch = (Button) v.findViewById(R.id.wifiesearch);
            ProgressBar pbSearch = (ProgressBar) v.findViewById(R.id.wifiesearch_pb);
            
            btnSearch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Vibrator vibe = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vibe.vibrate(50);
                    WifiManager mainWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                    
                    items.set(0, "00");
                    notifyDataSetChanged();
                    // WiFi重新掃描
                    if (mainWifi.isWifiEnabled() == true) {
                        mainWifi.startScan();
                    }
                }
            });
            
            // tctext_tmp is hidden in every dropdown row, unlike the closed view's row 0.
            tctext_tmp.setVisibility(View.GONE);
            if (position == 0) {
                btnSearch.setVisibility(View.VISIBLE);
                tctext.setVisibility(View.GONE);
                tcimg.setVisibility(View.GONE);
                
                if (tctext != null) {
                    // Code 0 shows the progress bar and code 1 hides it while keeping its space;
                    // any other digit leaves the visibility the recycled view already had.
                    switch (Integer.valueOf(o.substring(0, 1))) {
                        case 0:
                            pbSearch.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            pbSearch.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                }                    
            }
            else {
                pbSearch.setVisibility(View.GONE);
                btnSearch.setVisibility(View.GONE);
                tctext.setVisibility(View.VISIBLE);
                tcimg.setVisibility(View.VISIBLE);
            }

            if (v != null) {
                if (position == 0) {
                    // Row 0 gets its own background, separate from the alternating colours of the
                    // other rows.
                    v.setBackgroundColor(Color.parseColor("#7C7C7C"));
                } else if (position % 2 == 1) {
                    v.setBackgroundColor(Color.parseColor("#EEEEEE"));
                } else {
                    v.setBackgroundColor(Color.parseColor("#E5E5E5"));
                }
            }
            if (tctext != null) {
                tctext.setText(o.substring(1));

                // Digits 0 to 4 pick wifi_icon00 to 04 and 5 to 9 pick pw_wifi_icon00 to 04, so
                // "7abc" shows pw_wifi_icon02 beside "abc".
                switch (Integer.valueOf(o.substring(0, 1))) {
                    case 0:
                        tcimg.setImageResource(R.drawable.wifi_icon00);
                        break;
                    case 1:
                        tcimg.setImageResource(R.drawable.wifi_icon01);
                        break;
                    case 2:
                        tcimg.setImageResource(R.drawable.wifi_icon02);
                        break;
                    case 3:
                        tcimg.setImageResource(R.drawable.wifi_icon03);
                        break;
                    case 4:
                        tcimg.setImageResource(R.drawable.wifi_icon04);
                        break;
                    // /////有加密裝置..///////////////
                    case 5:
                        tcimg.setImageResource(R.drawable.pw_wifi_icon00);
                        break;
                    case 6:
                        tcimg.setImageResource(R.drawable.pw_wifi_icon01);
                        break;
                    case 7:
                        tcimg.setImageResource(R.drawable.pw_wifi_icon02);
                        break;
                    case 8:
                        tcimg.setImageResource(R.drawable.pw_wifi_icon03);
                        break;
                    case 9:
                        tcimg.setImageResource(R.drawable.pw_wifi_icon04);
                        break;
                    default:
                        break;
                }

            }
        }
        return v;
    }
}
