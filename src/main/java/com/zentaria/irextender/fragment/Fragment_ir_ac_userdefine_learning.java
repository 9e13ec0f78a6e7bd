/*
 * Runs a five-step wizard for learning a user-defined air-conditioner scenario, showing each step
 * as a Fragment_Step inside one container. onCreateView builds the five steps, chains their Next
 * buttons and adds them all in one transaction with only step 1 visible. Steps 1, 2 and 5 embed an
 * AC control panel, while steps 3 and 4 show a centred instruction text. Each forward move hides
 * the current step, shows the next one and goes on the back stack, so Back returns to the previous
 * step. currentStatus carries the panel settings forward, and the step 4 and step 5 buttons hand
 * their clicks to the host's listeners.
 */
package com.zentaria.irextender.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zentaria.irextender.R;
import com.zentaria.irextender.db.AirCondictionKey;
import com.zentaria.myClass.ViewIdGenerator;

public class Fragment_ir_ac_userdefine_learning extends Fragment {
	Fragment_Step fr_Step1;
	Fragment_Step fr_Step2;
	Fragment_Step fr_Step3;
	Fragment_Step fr_Step4;
	Fragment_Step fr_Step5;
	/**
	 * Holds the panel settings read when leaving step 1, step 2 or step 4, and is used to pre-fill
	 * later panels. It is public, so the host can read the chosen settings.
	 */
	public AirCondictionKey currentStatus = new AirCondictionKey();
	String step3_text;
	String step4_text;
	public View.OnClickListener onSaveScenarioClickListener;
	public View.OnClickListener onStartlearnClickListener;

	/**
	 * Copies step 1's panel settings into step 2's panel, so step 2 starts from what the user
	 * picked.
	 */
	View.OnClickListener transToStep2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			currentStatus = fr_Step1.ac_control.getControlPanelStatus();
			fr_Step2.ac_control.setControlPanelStatus(currentStatus);
			FragmentTransaction ftsFragmentTransaction = getFragmentManager()
					.beginTransaction();
			ftsFragmentTransaction.setCustomAnimations(
					R.anim.fragment_in_from_right_side, 0);
			ftsFragmentTransaction.hide(fr_Step1);
			ftsFragmentTransaction.show(fr_Step2);
			// Putting the hide/show on the back stack lets the Back key reverse it and show the
			// previous step again.
			ftsFragmentTransaction.addToBackStack(null);
			ftsFragmentTransaction.commit();
		}
	};

	View.OnClickListener transToStep3 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads step 2's panel but passes the settings to no other panel, because steps 3 and
			// 4 show only text.
			currentStatus = fr_Step2.ac_control.getControlPanelStatus();
			FragmentTransaction ftsFragmentTransaction = getFragmentManager()
					.beginTransaction();
			ftsFragmentTransaction.setCustomAnimations(
					R.anim.fragment_in_from_right_side, 0);
			ftsFragmentTransaction.hide(fr_Step2);
			ftsFragmentTransaction.show(fr_Step3);
			ftsFragmentTransaction.addToBackStack(null);
			ftsFragmentTransaction.commit();
		}
	};
	/**
	 * Step 3 has no panel, so this move captures no settings.
	 */
	View.OnClickListener transToStep4 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			FragmentTransaction ftsFragmentTransaction = getFragmentManager()
					.beginTransaction();
			ftsFragmentTransaction.setCustomAnimations(
					R.anim.fragment_in_from_right_side, 0);
			ftsFragmentTransaction.hide(fr_Step3);
			ftsFragmentTransaction.show(fr_Step4);
			ftsFragmentTransaction.addToBackStack(null);
			ftsFragmentTransaction.commit();
		}
	};
	public View.OnClickListener transToStep5 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads step 2's panel rather than step 4's, since step 4 has none, and pre-fills step
			// 5's panel with it. The move from step 4 to step 5 happens only through this public
			// listener.
			currentStatus = fr_Step2.ac_control.getControlPanelStatus();
			fr_Step5.ac_control.setControlPanelStatus(currentStatus);
			FragmentTransaction ftsFragmentTransaction = getFragmentManager()
					.beginTransaction();
			ftsFragmentTransaction.setCustomAnimations(
					R.anim.fragment_in_from_right_side, 0);
			ftsFragmentTransaction.hide(fr_Step4);
			ftsFragmentTransaction.show(fr_Step5);
			ftsFragmentTransaction.addToBackStack(null);
			ftsFragmentTransaction.commit();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.ir_remote_ui_root, container, false);
		LinearLayout main = (LinearLayout) view
				.findViewById(R.id.layout_remote_root);
		// The steps are added to this container by its ID, so it gets a freshly generated one.
		main.setId(ViewIdGenerator.generateViewId());
		step3_text = getActivity().getResources().getString(
				R.string.ac_scenario_learning_step3_instruction);
		step4_text = getActivity().getResources().getString(
				R.string.ac_scenario_learning_step4_instruction);
		// Both instruction texts share these params: they fill their parent, are centred and keep
		// 50-pixel margins left and right.
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		param.leftMargin = 50;
		param.rightMargin = 50;

		param.gravity = Gravity.CENTER;
		LinearLayout ln3 = new LinearLayout(getActivity());
		TextView textInstruction3 = new TextView(getActivity());

		textInstruction3.setGravity(Gravity.CENTER);
		textInstruction3.setText(step3_text);
		textInstruction3.setTextSize(20f);

		ln3.addView(textInstruction3, param);
		LinearLayout ln4 = new LinearLayout(getActivity());
		TextView textInstruction4 = new TextView(getActivity());
		textInstruction4.setGravity(Gravity.CENTER);
		textInstruction4.setText(step4_text);
		textInstruction4.setTextSize(20f);
		ln4.addView(textInstruction4, param);

		// Steps built with three arguments (1, 2 and 5) get the embedded control panel, and steps
		// built with four (3 and 4) show the given layout instead. The string arguments are the
		// Next button text followed by the description.
		fr_Step1 = new Fragment_Step(
				1,
				getActivity().getResources().getString(
						R.string.textview_next),
				getActivity().getResources().getString(
						R.string.textview_select_temp));
		fr_Step2 = new Fragment_Step(
				2,
				getActivity().getResources().getString(
						R.string.start_learning),
				getActivity().getResources().getString(
						R.string.select_other_setting));

		fr_Step3 = new Fragment_Step(
				3,
				ln3,
				getActivity().getResources().getString(
						R.string.textview_next),
				getActivity().getResources().getString(
						R.string.start_learning));
		fr_Step4 = new Fragment_Step(
				4,
				ln4,
				getActivity().getResources().getString(
						R.string.textview_next),
				getActivity().getResources().getString(
						R.string.start_learning));
		fr_Step5 = new Fragment_Step(5,
				getActivity().getResources().getString(R.string.save),
				getActivity().getResources().getString(
						R.string.finish_learning));
		fr_Step1.nextClickListener = transToStep2;
		fr_Step2.nextClickListener = transToStep3;
		fr_Step3.nextClickListener = transToStep4;
		// Step 4's button does not advance the wizard itself; it only hands the click to
		// onStartlearnClickListener.
		fr_Step4.nextClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (onStartlearnClickListener != null) {
					onStartlearnClickListener.onClick(v);
				}
			}
		};
		fr_Step5.nextClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (onSaveScenarioClickListener != null) {
					onSaveScenarioClickListener.onClick(v);
				}
			}
		};
		// All five steps go into the same container in a single transaction, with every step but
		// step 1 hidden. Hidden steps keep their views, so panel settings survive while the user
		// moves between steps.
		FragmentTransaction ftsFragmentTransaction = getFragmentManager()
				.beginTransaction();
		ftsFragmentTransaction.add(main.getId(), fr_Step1);
		ftsFragmentTransaction.add(main.getId(), fr_Step2);
		ftsFragmentTransaction.add(main.getId(), fr_Step3);
		ftsFragmentTransaction.add(main.getId(), fr_Step4);
		ftsFragmentTransaction.add(main.getId(), fr_Step5);
		ftsFragmentTransaction.hide(fr_Step2);
		ftsFragmentTransaction.hide(fr_Step3);
		ftsFragmentTransaction.hide(fr_Step4);
		ftsFragmentTransaction.hide(fr_Step5);
		ftsFragmentTransaction.commit();
		return view;
	}

	/**
	 * One wizard page: a description, a centre area and a Next button whose click is passed to
	 * nextClickListener. The centre area holds either the supplied layout or ac_control, added as
	 * a child fragment.
	 */
	@SuppressLint("ValidFragment")
	public static class Fragment_Step extends Fragment {
		LinearLayout lnCenter;
		TextView txDescription;
		Button btn_Next;
		String nextText;
		String DescriptionText;
		/**
		 * -1 marks a step created through the empty constructor, which sets no step number.
		 */
		int stepnum = -1;
		LinearLayout lnToAddLayout;
		/**
		 * Created with every step, including steps 3 and 4, which never attach it.
		 */
		public Fragment_ir_ac_control ac_control = new Fragment_ir_ac_control(
				"", "");
		public View.OnClickListener nextClickListener;

		// The system re-creates fragments through this constructor, e.g. after a rotation.
		public Fragment_Step() {
		}

		public Fragment_Step(int step, LinearLayout ln, String next,
				String Descip) {
			super();
			stepnum = step;
			lnToAddLayout = ln;
			nextText = next;
			DescriptionText = Descip;

		}

		public Fragment_Step(int step, String next, String Descip) {
			super();
			stepnum = step;
			nextText = next;
			DescriptionText = Descip;

		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(
					R.layout.fragment_ir_userdefine_ac_remote_learning,
					container, false);
			txDescription = (TextView) view
					.findViewById(R.id.textView_Description);
			lnCenter = (LinearLayout) view
					.findViewById(R.id.linearlayout_learning_control);
			btn_Next = (Button) view.findViewById(R.id.btn_Next);
			// Every step inflates the same layout, so its centre area gets a unique ID before the
			// child transaction targets it.
			lnCenter.setId(ViewIdGenerator.generateViewId());
			LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			if (lnToAddLayout != null) {
				// A view can have only one parent, so an instruction layout still attached from an
				// earlier view of this step is detached first. removeAllViews clears every child
				// of that old parent.
				if (lnToAddLayout.getParent() != null)
					((ViewGroup) lnToAddLayout.getParent()).removeAllViews();
				lnCenter.addView(lnToAddLayout, param);
			} else {

				// The panel is told its step number before it is attached. It is this step's child,
				// so its centre area is looked up in this step's view, also when the system restores
				// the step after a rotation.
				ac_control.setCurrentStep(stepnum);
				FragmentTransaction ftsFragmentTransaction = getChildFragmentManager()
						.beginTransaction();
				ftsFragmentTransaction.replace(lnCenter.getId(), ac_control);
				ftsFragmentTransaction.commit();

			}
			txDescription.setText(DescriptionText);
			btn_Next.setText(nextText);
			// The listener is read at click time, so nextClickListener can be set at any point
			// before the click, as the outer fragment does right after construction.
			btn_Next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (nextClickListener != null) {
						nextClickListener.onClick(v);
					}

				}
			});

			return view;
		}

	}
}
