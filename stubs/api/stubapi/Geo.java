/*
 * Part of the stand-in for the app's web API (see ApiServer): places along a line of lon,lat
 * points, measured in km on a local flat projection, which is close enough over a road's length.
 */
package stubapi;

import java.util.ArrayList;
import java.util.List;

final class Geo {
	private static final double KM_PER_DEGREE = 111.32;

	private Geo() {
	}

	/** Distance in km between two lon,lat points. */
	static double km(double lon1, double lat1, double lon2, double lat2) {
		double dx = (lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		return Math.hypot(dx, lat2 - lat1) * KM_PER_DEGREE;
	}

	private static double length(double[][] line) {
		double total = 0;
		for (int i = 1; i < line.length; i++) {
			total += km(line[i - 1][0], line[i - 1][1], line[i][0], line[i][1]);
		}
		return total;
	}

	/** The point at this fraction of the line's length, as lon,lat. */
	static double[] at(double[][] line, double fraction) {
		double left = Math.max(0, Math.min(1, fraction)) * length(line);
		for (int i = 1; i < line.length; i++) {
			double seg = km(line[i - 1][0], line[i - 1][1], line[i][0], line[i][1]);
			if (left <= seg || i == line.length - 1) {
				double t = seg == 0 ? 0 : Math.min(1, left / seg);
				return new double[] { line[i - 1][0] + t * (line[i][0] - line[i - 1][0]),
						line[i - 1][1] + t * (line[i][1] - line[i - 1][1]) };
			}
			left -= seg;
		}
		return line[0].clone();
	}

	/** The part of the line from one fraction of its length to another. */
	static List<double[]> between(double[][] line, double from, double to) {
		List<double[]> points = new ArrayList<>();
		points.add(at(line, from));
		double total = length(line), done = 0;
		for (int i = 1; i < line.length - 1; i++) {
			done += km(line[i - 1][0], line[i - 1][1], line[i][0], line[i][1]);
			if (done / total > from && done / total < to) {
				points.add(line[i].clone());
			}
		}
		points.add(at(line, to));
		return points;
	}

	/**
	 * The line's point nearest to lon,lat: {lon, lat, distance in km, fraction of the line's
	 * length at that point}.
	 */
	static double[] nearest(double[][] line, double lon, double lat) {
		double cos = Math.cos(Math.toRadians(lat));
		double[] best = null;
		double done = 0, total = length(line);
		for (int i = 1; i < line.length; i++) {
			double ax = line[i - 1][0] * cos, ay = line[i - 1][1], bx = line[i][0] * cos, by = line[i][1];
			double dx = bx - ax, dy = by - ay;
			double t = dx == 0 && dy == 0 ? 0 : ((lon * cos - ax) * dx + (lat - ay) * dy) / (dx * dx + dy * dy);
			t = Math.max(0, Math.min(1, t));
			double footLon = line[i - 1][0] + t * (line[i][0] - line[i - 1][0]);
			double footLat = line[i - 1][1] + t * (line[i][1] - line[i - 1][1]);
			double distance = km(lon, lat, footLon, footLat);
			double seg = km(line[i - 1][0], line[i - 1][1], line[i][0], line[i][1]);
			if (best == null || distance < best[2]) {
				best = new double[] { footLon, footLat, distance, (done + t * seg) / total };
			}
			done += seg;
		}
		return best;
	}
}
