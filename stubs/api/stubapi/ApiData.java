/*
 * Stand-in data for the app's web API (see ApiServer): users, districts, control sections with
 * their lines, job codes, budget sources, plans and projects. Codes agree with the app's asset
 * database, src/main/sql/plannetdb.sql.
 */
package stubapi;

import java.util.Arrays;
import java.util.List;

final class ApiData {
	private ApiData() {
	}

	static final class User {
		final String name, password, divisionCode, districtCode, officeId;

		User(String name, String password, String divisionCode, String districtCode, String officeId) {
			this.name = name;
			this.password = password;
			this.divisionCode = divisionCode;
			this.districtCode = districtCode;
			this.officeId = officeId;
		}
	}

	static final class District {
		final String code, name, divisionCode, divisionName;

		District(String code, String name, String divisionCode, String divisionName) {
			this.code = code;
			this.name = name;
			this.divisionCode = divisionCode;
			this.divisionName = divisionName;
		}
	}

	/** A control section: a stretch of a road in one district, its line as lon,lat pairs. */
	static final class Section {
		final String id, road, district, name;
		final double kmStart, kmEnd;
		final double[][] line;

		Section(String id, String road, String district, String name, double kmStart, double kmEnd, double[][] line) {
			this.id = id;
			this.road = road;
			this.district = district;
			this.name = name;
			this.kmStart = kmStart;
			this.kmEnd = kmEnd;
			this.line = line;
		}
	}

	/** A stretch of a control section, by km. */
	static final class Stretch {
		final String section;
		final double kmStart, kmEnd;

		Stretch(String section, double kmStart, double kmEnd) {
			this.section = section;
			this.kmStart = kmStart;
			this.kmEnd = kmEnd;
		}
	}

	/**
	 * A plan (job set, a job code) or a project (job set to null, a name and a status K, P or
	 * other). Dates are milliseconds since 1970 at noon UTC, null where there is none.
	 */
	static final class Work {
		final String id, year, job, name, status, budgetSource, district, tumbol;
		final long budget;
		final String progress, payment, contractNo, contractor;
		final Long contractStart, contractEnd;
		final List<Stretch> stretches;

		Work(String id, String year, String job, String name, String status, String budgetSource, String district,
				String tumbol, long budget, String progress, String payment, String contractNo, String contractor,
				Long contractStart, Long contractEnd, Stretch... stretches) {
			this.id = id;
			this.year = year;
			this.job = job;
			this.name = name;
			this.status = status;
			this.budgetSource = budgetSource;
			this.district = district;
			this.tumbol = tumbol;
			this.budget = budget;
			this.progress = progress;
			this.payment = payment;
			this.contractNo = contractNo;
			this.contractor = contractor;
			this.contractStart = contractStart;
			this.contractEnd = contractEnd;
			this.stretches = Arrays.asList(stretches);
		}
	}

	static final List<User> USERS = Arrays.asList(
			new User("district101", "pass101", "1", "101", "101"),
			new User("division1", "pass1", "1", "0", "1"),
			new User("centre", "pass0", "0", "0", "0"));

	static final List<District> DISTRICTS = Arrays.asList(
			new District("101", "แขวงทางหลวงเชียงใหม่ที่ 1", "1", "สำนักงานทางหลวงที่ 1"),
			new District("102", "แขวงทางหลวงเชียงใหม่ที่ 2", "1", "สำนักงานทางหลวงที่ 1"),
			new District("201", "แขวงทางหลวงลำพูน", "2", "สำนักงานทางหลวงที่ 2"));

	static final String[][] PROVINCES = { { "50", "เชียงใหม่" }, { "51", "ลำพูน" } };

	static final String[][] JOBS = { { "101", "ซ่อมผิวทางชำรุด" }, { "102", "ตัดหญ้าไหล่ทาง" },
			{ "201", "เสริมผิวทาง" }, { "202", "ซ่อมสะพาน" }, { "301", "ติดตั้งราวกันอันตราย" } };

	static final String[][] BUDGET_SOURCES = { { "01", "งบประมาณปกติ" }, { "02", "งบกลาง" }, { "03", "เงินกู้" } };

	static final List<Section> SECTIONS = Arrays.asList(
			new Section("0101", "0011", "101", "ตอน สารภี - เชียงใหม่", 0, 12.5,
					new double[][] { { 98.98, 18.70 }, { 98.985, 18.75 }, { 98.99, 18.79 } }),
			new Section("0102", "0011", "201", "ตอน ลำพูน - สารภี", 12.5, 30,
					new double[][] { { 99.01, 18.58 }, { 98.995, 18.64 }, { 98.98, 18.70 } }),
			new Section("0201", "0107", "101", "ตอน เชียงใหม่ - แม่ริม", 0, 18,
					new double[][] { { 98.985, 18.80 }, { 98.96, 18.88 }, { 98.94, 18.92 } }),
			new Section("0202", "0107", "101", "ตอน แม่ริม - แม่แตง", 18, 45,
					new double[][] { { 98.94, 18.92 }, { 98.90, 19.05 }, { 98.88, 19.12 } }),
			new Section("0301", "1001", "102", "ตอน เชียงใหม่ - พร้าว", 0, 40,
					new double[][] { { 99.00, 18.81 }, { 99.05, 18.95 }, { 99.10, 19.10 } }),
			new Section("0401", "0106", "201", "ตอน ลำพูน - ป่าซาง", 0, 20,
					new double[][] { { 99.01, 18.58 }, { 98.98, 18.50 }, { 98.94, 18.43 } }));

	static final List<Work> PLANS = Arrays.asList(
			new Work("1001", "2569", "101", null, "2", "01", "101", "500101", 2500000, "45", "1125000",
					"สญ.12/2569", "หจก. ทางดีก่อสร้าง", 1761998400000L, 1774958400000L, new Stretch("0101", 2, 5.5)),
			new Work("1002", "2569", "201", null, "1", "02", "101", "500701", 12000000, null, null,
					null, null, null, null, new Stretch("0201", 3, 8)),
			new Work("1003", "2569", "301", null, "3", "01", "102", "500102", 800000, "100", "800000",
					"สญ.20/2569", "บริษัท ปลอดภัยดี จำกัด", 1759320000000L, 1767182400000L, new Stretch("0301", 10, 12.5)),
			new Work("1004", "2569", "102", null, "3", "03", "201", "510101", 350000, "100", "350000",
					null, null, null, null, new Stretch("0401", 0, 4)),
			new Work("1005", "2568", "101", null, "2", "01", "201", "510201", 1800000, "60", "900000",
					"สญ.7/2568", "หจก. ลำพูนโยธา", 1735732800000L, 1751284800000L, new Stretch("0102", 15, 20)),
			new Work("1006", "2569", "202", null, "1", "02", "201", "510101", 4200000, null, null,
					null, null, null, null, new Stretch("0102", 20, 25)));

	static final List<Work> PROJECTS = Arrays.asList(
			new Work("501", "2569", null, "โครงการขยายทางหลวงหมายเลข 11", "K", "02", "101", "500101", 45000000, "30",
					"13500000", "สญ.3/2569", "บริษัท ทางหลวงไทย จำกัด", 1760529600000L, 1790769600000L,
					new Stretch("0101", 0, 4), new Stretch("0102", 14, 18)),
			new Work("502", "2569", null, "โครงการก่อสร้างสะพานข้ามลำน้ำแม่แตง", "P", "01", "101", "500702", 28000000, "100",
					"28000000", "สญ.9/2568", "บริษัท สะพานทอง จำกัด", 1730462400000L, 1765800000000L,
					new Stretch("0202", 20, 22)),
			new Work("503", "2569", null, "โครงการติดตั้งไฟฟ้าแสงสว่าง", "N", "03", "201", "510101", 6000000, null,
					null, null, null, null, null, new Stretch("0401", 5, 9)));
}
