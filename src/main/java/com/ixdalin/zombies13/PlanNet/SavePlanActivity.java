/*
 * Lists the reports saved in the local database and lets the user reopen or delete them. The
 * database is opened in onCreate and closed in onDestroy. The list is rebuilt on every onResume,
 * so changes made on the send screen show when the user comes back. loadList and both item
 * listeners share arrJobStd, and a list position indexes it directly. That holds because each
 * adapter is built from that same list.
 */
package com.ixdalin.zombies13.PlanNet;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class SavePlanActivity extends Activity {

	private DatabaseHandler mydb;
	private ListView listSavePlan;
	private ArrayList<jobStdObject> arrJobStd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_plan);

		mydb = new DatabaseHandler(this);
		mydb.openDataBase();

		setupActionBar();

		listSavePlan = (ListView) findViewById(R.id.listSavePlan);
		// a tap opens the report refilled in the form
		listSavePlan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent SendPlan = new Intent(SavePlanActivity.this, SendPlanActivity.class);
				SendPlan.putExtra("EXTRA_FROM_DB", true);
				SendPlan.putExtra("\u0e48jobStdId", arrJobStd.get(position).j_id);
				startActivity(SendPlan);
			}
		});
		// a long press asks whether to delete the report
		listSavePlan.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showAlertDelete(arrJobStd.get(position).j_id);
				// Returning true consumes the long press, so the ordinary item click does not fire
				// as well.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadList();
	}

	@Override
	protected void onDestroy() {
		mydb.close();
		super.onDestroy();
	}

	/**
	 * A fresh adapter over a freshly read list is set each time, so positions in the view and in
	 * arrJobStd always match.
	 */
	private void loadList() {
		arrJobStd = mydb.getJobStd();
		listSavePlan.setAdapter(new SavePlanListAdapter(this, R.layout.list_item, arrJobStd));
	}

	private void showAlertDelete(final int jobStdId) {
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		// The positive button deletes and reloads; the negative button has no listener, so it only
		// dismisses the dialog.
		alertDlg.setMessage("ต้องการลบรายงานนี้หรือไม่").setTitle("แจ้งเตือน")
			.setPositiveButton("ลบ", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					mydb.deleteJobStd(jobStdId);
					// Reloading after the delete removes the row from view and keeps later
					// positions aligned with the new arrJobStd.
					loadList();
				}
			})
			.setNegativeButton("ยกเลิก", null);
		alertDlg.create().show();
	}

	public void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// With DISPLAY_SHOW_CUSTOM as the only option, the default title and home icon are hidden,
		// leaving just the custom view set below.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		LinearLayout actionBarLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_actionbar_back_menu, null);
		((TextView) actionBarLayout.findViewById(R.id.actionbar_titleview)).setText("รายงานที่บันทึกไว้");

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT);

		ImageView drawerImageView = (ImageView) actionBarLayout.findViewById(R.id.drawer_imageview);
		drawerImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		actionBar.setCustomView(actionBarLayout, params);
		actionBar.setDisplayHomeAsUpEnabled(false);
	}
}
