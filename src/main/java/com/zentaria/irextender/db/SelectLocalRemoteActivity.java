/*
 * Shows the remotes stored in the local database as a list, reloading them on every onStart
 * through the LoadAllRemotes background task, which fills remotesList and then rebuilds the
 * adapter and the device count. A long press captures the row's position and name, and the context
 * menu then renames or deletes that remote through DBOperator. After either change, each table is
 * passed to DBOperator.GET_TABLE_ALL and onStart is called again to reload the list. A tap opens
 * ShowLocalRemoteActivity_UI for that remote only when both FoolProof checks pass, passing the
 * address that convertAddress resolves from the remote's name. remotesList is shared by the
 * loader, the context menu and the dialogs, so list positions must match the rows the adapter
 * shows.
 */
package com.zentaria.irextender.db;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.irextender.FoolProof;
import com.zentaria.irextender.GlobalVariable;
import com.zentaria.irextender.R;
import com.zentaria.irextender.service.convertAddress;
import com.zentaria.sample.Connection;
import com.zentaria.sample.Connections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectLocalRemoteActivity extends ListFragment {

	View rootView;
	public static final String REMOTE_ID = GlobalVariable.REMOTE_ID;
	public static final String REMOTE_NAME = GlobalVariable.REMOTE_NAME;
	/**
	 * Third key mapped into the row's R.id.logo view by the adapter, next to the id and name keys.
	 */
	String REMOTE_LOGO = "RemoteLogo";

	/**
	 * Created in the loader's onPreExecute and dismissed in its onPostExecute, so both steps must
	 * run on the same task instance.
	 */
	private ProgressDialog pDialog;

	/**
	 * Replaced wholesale by each load, and indexed by context-menu position, so it must stay the
	 * same list the current adapter was built from.
	 */
	ArrayList<HashMap<String, String>> remotesList;
	ListView lv;
	SimpleAdapter adapter;
	/**
	 * Stays null until the first LoadAllRemotes finishes.
	 */
	ListAdapter listadapter;
	private SwipeRefreshLayout swipeLayout;

	/**
	 * Created in onCreateView, which runs before onStart, so the loader always finds it set.
	 */
	DBGetRemote db_get;
	String deleteItem;
	String index_remoteName;
	String getRemoteName[];
	/**
	 * Captured when the context menu opens and read later by the rename and delete dialog
	 * callbacks.
	 */
	AdapterView.AdapterContextMenuInfo iteminfo;
	String remoteName, remoteMAC;
	Map<String, Connection> connections;

	FoolProof fp = new FoolProof();
	public static final String REMOTE_TABLE = "fox_user_remote";
	public static final String BRAND_TABLE = "fox_user_brand";
	public static final String DEVICE_TABLE = "fox_user_device";
	public static final String CODESET_TABLE = "fox_user_codeset";
	public static final String KEY_TABLE = "fox_user_key";

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		
		// A ListFragment with its own layout needs a ListView with id android.R.id.list inside it,
		// which the lookup below relies on.
		View view = inflater.inflate(R.layout.fragment_ir_home, container, false);
		
		Log.d("onCreateView", "onCreateView");

		remotesList = new ArrayList<HashMap<String, String>>();
		db_get = new DBGetRemote(getActivity());
		lv = (ListView) view.findViewById(android.R.id.list);

		// Kept so LoadAllRemotes can find tx_device_count after loading.
		rootView = view;

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);

		// Done here rather than in onCreateView because getListView needs the fragment's view to
		// be in place.
		registerForContextMenu(getListView());

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		// Taken from the row's visible text, while remoteName below comes from the backing list at
		// the pressed position.
		index_remoteName = ((TextView) v.findViewById(R.id.remoteName))
				.getText().toString();
		iteminfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The position indexes remotesList directly. For example, a long press on the third row
		// reads the name from remotesList.get(2).
		remoteName = remotesList.get(iteminfo.position).get(REMOTE_NAME);
		getActivity().getMenuInflater().inflate(R.menu.local_remote_options,
				menu);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_rename_device:

			AlertDialog.Builder editdialog = new AlertDialog.Builder(
					getActivity());
			editdialog.setTitle(R.string.rename);
			editdialog.setMessage(getActivity().getResources().getString(
					R.string.enter_new_name));

			final EditText editText = new EditText(getActivity());
			editdialog.setView(editText);

			editdialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							String newNameString = editText.getText()
									.toString();
							// Debug output of the old and new names.
							System.out.println("YUCK update RemoteName : "
									+ remoteName);
							System.out.println("YUCK update toName : "
									+ newNameString);

							// A name in use would join two remotes in every table keyed by name.
							if (DBOperator.QUERY_TABLE_NUM(getActivity(), GlobalVariable.REMOTE_TABLE, GlobalVariable.REMOTE_NAME, newNameString) > 0) {
								Toast.makeText(getActivity(), R.string.cannot_repeat, Toast.LENGTH_SHORT).show();
								return;
							}
							// Reached only after the duplicate check, and renames the remote from
							// the captured remoteName to the typed text.
							DBOperator.UPDATE_TABLE_RENAME_REMOTE(
									getActivity(), remoteName, newNameString);

							// Each table is passed to GET_TABLE_ALL in turn after the rename.
							// Adding a table to the schema means adding it here and in the delete
							// branch.
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.REMOTE_TABLE);
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.BRAND_TABLE);
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.DEVICE_TABLE);
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.CODESET_TABLE);
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.KEY_TABLE);
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.KEY_AC_TABLE);
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.IR_TABLE);
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.IR_AC_TABLE);
							/************************** ALARM ***********************************************/
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.SCHEDULE_TABLE);
							/************************** ALARM ***********************************************/
							/************************** User define ***********************************************/
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.USERDEFINE_AC_TABLE);
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.USERDEFINE_AV_TABLE);
							/************************* User define ***********************************************/
							/************************** modify ***********************************************/
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.MODIFY_IRdata_TABLE);
							/************************* modify ***********************************************/

							remotesList = db_get.get_REMOTE_TABLE();

							// Runs a fresh LoadAllRemotes, which reads the table again and
							// rebuilds the adapter, so the list shows the new name.
							onStart();

						}
					});

			editdialog.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Do nothing
						}
					});

			editdialog.show();

			break;

		case R.id.menu_delete_device:

			// Debug output of the name captured when the menu opened.
			System.out.println("YUCK delete RemoteName : " + remoteName);

			AlertDialog.Builder deletedialog = new AlertDialog.Builder(
					getActivity());
			deletedialog.setTitle(R.string.delete);
			deletedialog.setMessage(getActivity().getResources().getString(
					R.string.delete_data));

			deletedialog.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							// Deletes by name, not by position, so the database change does not
							// depend on the list order.
							DBOperator.SET_TABLE_DELETE_REMOTE(getActivity(),
									remoteName);

							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.REMOTE_TABLE);
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.BRAND_TABLE);
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.DEVICE_TABLE);
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.CODESET_TABLE);
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.KEY_TABLE);
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.KEY_AC_TABLE);
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.IR_TABLE);
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.IR_AC_TABLE);
							/************************** ALARM ***********************************************/
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.SCHEDULE_TABLE);
							/************************** ALARM ***********************************************/
							/************************** User define ***********************************************/
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.USERDEFINE_AC_TABLE);
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.USERDEFINE_AV_TABLE);
							/************************* User define ***********************************************/
							/************************** modify ***********************************************/
							DBOperator.GET_TABLE_ALL(getActivity(),
									GlobalVariable.MODIFY_IRdata_TABLE);
							/************************* modify ***********************************************/

							remotesList.remove(iteminfo.position);

							// Re-attaching the adapter redraws the rows at once with the removed
							// entry gone. The onStart call that follows then replaces the list
							// from the database.
							lv.setAdapter(listadapter);

							onStart();
						}
					});

			deletedialog.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							;
						}
					});

			deletedialog.show();

			break;

		default:
			break;

		}
		// Returns true for every item, unknown ids included, so the selection is always treated as
		// handled here.
		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Used only to resolve the tapped remote's name to an address.
		Map<String, Connection> connections = Connections.getInstance(getActivity()).getConnections();

		// If either check fails, the tap is ignored with no message.
		if (fp.isconnected(getActivity().getApplicationContext()) && fp.isconnect_IR(getActivity().getApplicationContext()))
		{
			index_remoteName = ((TextView) v.findViewById(R.id.remoteName))
					.getText().toString();

			String convertAddressString = convertAddress
					.convertRemoteNametoIPAddress(getActivity(),
							index_remoteName, connections);

			Intent in = new Intent(getActivity().getApplicationContext(),
					ShowLocalRemoteActivity_UI.class);

			// Marks this as a normal, non-schedule use of the IR list.
			in.putExtra("IR_List", GlobalVariable.IR_NOTSCHEDULE);
			in.putExtra("index_remoteName", index_remoteName);
			in.putExtra("selectedIPAddress", convertAddressString);

			// The result comes back with request code 100.
			startActivityForResult(in, 100);
		}
	}

	/**
	 * Reloads the remote list from the local database each time the fragment starts.
	 * */
	@Override
	public void onStart() {

		// The load starts before super.onStart. The rename and delete dialogs call this method
		// directly to force a reload.
		new LoadAllRemotes(rootView).execute();
		super.onStart();
	}
	
	/********************************************************************************
	 * 
	 * LoadAllRemotes
	 * 
	 ********************************************************************************/
	private class LoadAllRemotes extends AsyncTask<String, String, String> {
		/**
		 * The fragment's root view, searched later for the device count label.
		 */
		View currentView;

		public LoadAllRemotes(View v) {
			currentView = v;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			Log.d("pre", "pre");

			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(getActivity().getResources().getString(
					R.string.load_products));
			pDialog.setIndeterminate(false);
			// Not cancelable, so the screen is blocked until onPostExecute dismisses the dialog.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {

			try {

				// Runs off the UI thread and reassigns the shared field. If the query throws, the
				// trace is printed and remotesList keeps its previous contents.
				remotesList = db_get.get_REMOTE_TABLE();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The result is unused; the loaded data travels through remotesList instead.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// Left or rotated while loading: the fragment is detached and its dialog went with the
			// old activity.
			if (getActivity() == null) return;
			// dismiss the dialog after loading all remotes
			pDialog.dismiss();

			// onPostExecute already runs on the UI thread, so runOnUiThread runs this Runnable
			// immediately.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Keys map to views in order: REMOTE_ID to remoteId, REMOTE_NAME to
					// remoteName, and REMOTE_LOGO to logo.
					listadapter = new SimpleAdapter(getActivity(),
							remotesList, R.layout.ir_home_list_items,
							new String[] { REMOTE_ID, REMOTE_NAME, REMOTE_LOGO },
							new int[] { R.id.remoteId, R.id.remoteName,
									R.id.logo });
					// updating listview
					setListAdapter(listadapter);

					TextView deviceCountTextView = (TextView) currentView
							.findViewById(R.id.tx_device_count);
					// An empty list shows the empty message. Otherwise the count is joined to the
					// device_found text, so 3 remotes give "3" followed by that text.
					if (remotesList.size() == 0){
						deviceCountTextView.setText(R.string.empty_msg);
					}
					else {
						deviceCountTextView.setText(remotesList.size()
								+ getActivity().getResources().getString(
										R.string.device_found));

					}
				}
			});

		}
	}
}
