/*
 * A tab host screen that replaces the standard title bar with a custom layout and offers a helper
 * that builds tab indicator views from text. onCreate requests the custom title feature before
 * setContentView and sets the title layout after it, the order the window API needs. setTitle
 * writes into the custom title's text view and then into the default title.
 */
package eu.albetia.activities.deprecated;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import eu.albetia.tb.R;

public class OldFriendsActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.myteam);
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlecustom);

	}
	
	 
	public View prepareTabView(String text) {
	    View view = LayoutInflater.from(this).inflate(R.layout.tabview, null);
	    TextView tv = (TextView) view.findViewById(R.id.textViewTabTitle);
	    tv.setText(text);
	    return view;
	}


	@Override
	public void setTitle(CharSequence title) {
		TextView tv = (TextView)getWindow().findViewById(R.id.titleText);
		tv.setText(title);
		super.setTitle(title);
	}
	
	 
}
