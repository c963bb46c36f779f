/*
 * Plain record of one job with its position, route, kilometre range, status and up to four file
 * byte arrays, which stay null until set; fromDB is static, so every instance shares one value.
 */
package com.ixdalin.zombies13.PlanNet;

public class jobStdObject {
	
	public static Boolean fromDB = true;
	
	public int j_id;
	public String j_std;
	public String j_std_name;
	public String j_route;
	public String j_route_name;
	public String j_lat;
	public String j_lon;
	public String j_district;
	public String j_district_name;
	public String j_km_start;
	public String j_km_end;
	public String j_cs;
	public String j_datetime;
	public String j_status;
	public String j_cs_name;
	public String j_other;
	public String j_note;
	
	public byte[] j_file1 = null;
	public byte[] j_file2 = null;
	public byte[] j_file3 = null;
	public byte[] j_file4 = null;
	

}
