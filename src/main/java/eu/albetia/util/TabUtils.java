/*
 * Sets the indicator of a TabHost tab based on the platform level. Below API level 4 it uses a
 * title with an optional icon. From level 4 on it uses a custom view, usually one built by
 * prepareTabView from the tabview layout.
 */
package eu.albetia.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import eu.albetia.tb.R;

public class TabUtils {
	
	public static void setTabIndicator(TabHost.TabSpec spec, String title, Drawable drawable, View v)
	{
		// Build.VERSION.SDK is a string, so it is parsed first. Below level 4 the view argument is
		// ignored; at level 4 or above the title and drawable are ignored.
		if(new Integer(Build.VERSION.SDK).intValue()<4)
		{
			setTabIndicator3(spec, title, drawable);
		}
		else
		{
			setTabIndicator4(spec,v);
		}
	}
	
	public static void setTabIndicator4(TabHost.TabSpec spec, View v)
	{
		 spec.setIndicator(v);
	}
	
	public static void setTabIndicator3(TabHost.TabSpec spec, String title, Drawable drawable)
	{
		if(drawable!=null)
		{
			spec.setIndicator(title, drawable);
		}
		else
		{
			spec.setIndicator(title);
		}
	}
	
	public static View prepareTabView(Context ctx, String label)
	{
		// Inflated with no parent; the TabHost attaches it when it is set as the indicator.
		final View v =  LayoutInflater.from(ctx).inflate(R.layout.tabview, null);
		TextView t = (TextView)v.findViewById(R.id.textViewTabTitle);
		t.setText(label);
		
		return v;
	}

}
