/*
 * Shows an offline notice inside a host layout while the network is down and removes it once the
 * network is back. The constructor inflates the notice from the current activity and sets its
 * button to open the Wi-Fi settings screen. setNetWorkParameter adds or removes that single view,
 * with layType 1 picking a RelativeLayout host and 2 a LinearLayout host. The host found when
 * adding is kept in layout or layout2, so a later call can remove the view from it.
 */
package com.mx.talbetia.lord.common.util;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mx.talbetia.lord.constant.Database;
import com.mx.dalvera.R;

public class UnNetWork
{
    public int id;
    
    public Object object;
    
    public int layType;
    
    public View view;
    
    public View childView;
    
    public LinearLayout layout = null;
    
    public RelativeLayout layout2 = null;
    
    public View network = null;
    
    public UnNetWork()
    {
        // The notice is inflated without a parent and is attached only later by
        // setNetWorkParameter.
        network = Database.currentActivity.getLayoutInflater()
            .inflate(R.layout.network_unwork, null);
        Button button = (Button)network.findViewById(com.mx.syvinia.R.id.network_btn);
        button.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // This is the system action string for the Wi-Fi settings screen, started from the
                // activity currently held in Database.
                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                Database.currentActivity.startActivity(intent);
            }
        });
    }
    
    public void setNetWorkParameter(final View view, final int viewId,
        final Object object, final int layType)
    {
        if (!ActivityUtils.isNetworkAvailable())
        {
            // The notice is added only when object is null, so a non-null object leaves the layout
            // unchanged while offline.
            if (object == null)
            {
                View tmp = view;
                // When no view is given, viewId is looked up under the activity's content root.
                if (view == null)
                {
                    tmp = Database.currentActivity.getWindow()
                        .getDecorView()
                        .findViewById(android.R.id.content);
                }
                switch (layType)
                {
                    case 1:
                    {
                        layout2 = (RelativeLayout)tmp.findViewById(viewId);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                        // The notice fills its parent and is centered, so it covers the whole
                        // RelativeLayout.
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        layout2.addView(network, lp);
                        break;
                    }
                    case 2:
                        layout = (LinearLayout)tmp.findViewById(viewId);
                        layout.addView(network);
                        break;
                    default:
                        break;
                }
            }
        }
        else
        {
            if (ActivityUtils.isNetworkAvailable())
            {
                switch (layType)
                {
                    case 1:
                        if (layout2 != null)
                        {
                            network.setVisibility(View.GONE);
                        }
                        // Any exception thrown by the removal below is caught and ignored.
                        try
                        {
                            layout2.removeView(network);
                        }
                        catch (Exception e)
                        {
                        }
                        
                        break;
                    case 2:
                        // Removal depends on the LinearLayout saved by an earlier offline call; if
                        // none was saved, nothing happens.
                        if (layout != null)
                        {
                            layout.removeView(network);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
}
