-- The app's prebuilt database: DatabaseHandler copies it from assets/plannetdb.sqlite on first start.
-- The build makes that asset from this file with sqlite3. Codes agree with the stand-in server's data.
PRAGMA user_version = 1;

CREATE TABLE job_std (
  _id INTEGER PRIMARY KEY AUTOINCREMENT,
  j_datetime TEXT, j_district TEXT, j_district_name TEXT, j_route TEXT, j_route_name TEXT,
  j_cs TEXT, j_cs_name TEXT, j_km_start TEXT, j_km_end TEXT, j_std TEXT, j_std_name TEXT,
  j_note TEXT, j_other TEXT, j_lat TEXT, j_lon TEXT,
  j_file1 BLOB, j_file2 BLOB, j_file3 BLOB, j_file4 BLOB, j_status TEXT);

CREATE TABLE stdtask (_id TEXT, description_th TEXT);
INSERT INTO stdtask VALUES
  ('101', 'ซ่อมผิวทางชำรุด'),
  ('102', 'ตัดหญ้าไหล่ทาง'),
  ('201', 'เสริมผิวทาง'),
  ('202', 'ซ่อมสะพาน'),
  ('301', 'ติดตั้งราวกันอันตราย');

CREATE TABLE division (division_code TEXT, division_name_t TEXT, district_code TEXT, district_name_t TEXT);
INSERT INTO division VALUES
  ('1', 'สำนักงานทางหลวงที่ 1', '101', 'แขวงทางหลวงเชียงใหม่ที่ 1'),
  ('1', 'สำนักงานทางหลวงที่ 1', '102', 'แขวงทางหลวงเชียงใหม่ที่ 2'),
  ('2', 'สำนักงานทางหลวงที่ 2', '201', 'แขวงทางหลวงลำพูน');

CREATE TABLE road (_id INTEGER, road_no INTEGER, km_start TEXT, km_end TEXT, road_name TEXT);
INSERT INTO road VALUES
  (1, 11, '0.000', '30.000', 'ลำพูน - เชียงใหม่'),
  (2, 107, '0.000', '45.000', 'เชียงใหม่ - แม่แตง'),
  (3, 1001, '0.000', '40.000', 'เชียงใหม่ - พร้าว'),
  (4, 106, '0.000', '20.000', 'ลำพูน - ป่าซาง');

CREATE TABLE section (rd_road_id INTEGER, district_code TEXT);
INSERT INTO section VALUES (1, '101'), (1, '201'), (2, '101'), (3, '102'), (4, '201');

CREATE TABLE tumbol (p_code TEXT, p_name_t TEXT, a_code TEXT, a_name_t TEXT, t_id TEXT, t_name_t TEXT);
INSERT INTO tumbol VALUES
  ('50', 'เชียงใหม่', '1', 'เมืองเชียงใหม่', '1', 'ศรีภูมิ'),
  ('50', 'เชียงใหม่', '1', 'เมืองเชียงใหม่', '2', 'ช้างม่อย'),
  ('50', 'เชียงใหม่', '7', 'แม่ริม', '1', 'ริมใต้'),
  ('50', 'เชียงใหม่', '7', 'แม่ริม', '2', 'ริมเหนือ'),
  ('51', 'ลำพูน', '1', 'เมืองลำพูน', '1', 'ในเมือง'),
  ('51', 'ลำพูน', '2', 'แม่ทา', '1', 'ทาปลาดุก');
