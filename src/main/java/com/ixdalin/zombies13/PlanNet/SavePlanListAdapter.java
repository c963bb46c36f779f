/*
 * Binds saved jobStdObject records to rows of R.layout.list_item. getView inflates a row only when
 * no recycled view is passed in, and the ViewHolder constructor stores itself as the row's tag, so
 * later calls find the row's views without new lookups. Each row shows a photo or the default
 * icon, the job, the route with its kilometre range, a name, the date and a coloured status
 * marker.
 */
package com.ixdalin.zombies13.PlanNet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SavePlanListAdapter extends ArrayAdapter<jobStdObject>{
	private final Activity context;
	private ArrayList<jobStdObject> item;
	
	public SavePlanListAdapter(Activity context, int list_item,
			ArrayList<jobStdObject> arrJobStd) {
		super(context, list_item, arrJobStd);
		this.context = context;
		item = arrJobStd;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null){
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(R.layout.list_item, null, true);
			holder = new ViewHolder(view);
		}
		// fill data
		holder = (ViewHolder) view.getTag();
		jobStdObject temp = item.get(position);
		
		// A j_file1 array of exactly 3714 bytes shows the bundled library icon; an array of any
		// other length is decoded as a bitmap.
		if (temp.j_file1.length != 3714){
			Bitmap bmp = BitmapFactory.decodeByteArray(temp.j_file1, 0, temp.j_file1.length);
			holder.imgIcon.setImageBitmap(bmp);
		}else{
			holder.imgIcon.setImageResource(R.drawable.icon_library);
		}
		holder.lbJob.setText(temp.j_std + " " + temp.j_std_name);
		// For j_route "12" with kilometres "5" to "9", this reads "#12 กม. 5 - 9".
		holder.lbRoute.setText("#" + temp.j_route + " กม. "+temp.j_km_start+" - "+temp.j_km_end);
		holder.lbCSName.setText(temp.j_cs_name);
		holder.lbDatetime.setText("วันที่:"+temp.j_datetime.toString());
		
		// Status "0", letter case ignored, gets the green marker; every other value, including
		// "1", gets the red one.
		if (temp.j_status.equalsIgnoreCase("0")){
			holder.imgStatus.setImageResource(R.drawable.marker_green);
		}else{
			holder.imgStatus.setImageResource(R.drawable.marker_red);
		}
			
		
		return view;
	}
	
	class ViewHolder{
		//declare
		ImageView imgIcon;
		TextView lbJob;
		TextView lbRoute;
		TextView lbCSName;
		ImageView imgStatus;
		TextView lbDatetime;
		
		public ViewHolder(View v){
			// initialize
			imgIcon = (ImageView)v.findViewById(R.id.imgIcon);
			lbJob = (TextView)v.findViewById(R.id.lbJob);
			lbRoute = (TextView)v.findViewById(R.id.lbRoute);
			lbCSName = (TextView)v.findViewById(R.id.lbCSName);
			
			imgStatus = (ImageView)v.findViewById(R.id.imgStatus);
			lbDatetime = (TextView)v.findViewById(R.id.lbDatetime);
			//set tag
			v.setTag(this);
		}
	}
}
