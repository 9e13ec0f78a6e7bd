/*
 * Shows a VCR remote screen built on Fragment_Device_RemoteUI. The remote travels as a
 * serializable argument and is restored into the inherited currentRemote before the base class
 * builds the view. This class only picks the layout and returns no settings for either numpad
 * corner button.
 */
package com.zentaria.irextender.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentaria.irextender.R;
import com.zentaria.irextender.db.Remote;

public class Fragment_ir_vcr_remote extends Fragment_Device_RemoteUI {
	
	public static Fragment_ir_vcr_remote newInstance(Remote getRemote) {
		Fragment_ir_vcr_remote fragment = new Fragment_ir_vcr_remote();
		Bundle args = new Bundle();
		args.putSerializable("remote", getRemote);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Assigned before delegating, so currentRemote is already set when the base onCreateView
		// runs.
		currentRemote = (Remote) getArguments().getSerializable("remote");
		return super.onCreateView(inflater,container,savedInstanceState);
	}
	
	@Override
	public Bundle getNumpadLeftButtomButton() {
		return null;
	}

	@Override
	public Bundle getNumpadRightButtomButton() {
		return null;
	}	

	@Override
	public int getMainLayout() {
		return R.layout.fragment_ir_vcr_remote;
	}

}
