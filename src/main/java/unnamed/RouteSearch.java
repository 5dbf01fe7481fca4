/*
 * A singleton that requests routes between two places and parses the binary reply. requestRoute
 * resets earlier state, keeps pooled copies of both ends, builds the query table and submits it
 * with this object as the handler; parseResponse then sets status and fills either the start and
 * end candidate lists or the list of plans. Pooled MapItems go back to PoiPool in reset, and the
 * plan cursor moves through setSelectedPlan, nextPlan and previousPlan.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class RouteSearch extends BaseController {

	private static RouteSearch instance;

	private static String charset;

	/**
	 * Fixed at 5 by the constructor and sent as the s parameter.
	 */
	private int strategy;

	public Vector startCandidates;
	public Vector endCandidates;

	public MapItem endPoint;

	public Vector plans;
	public int selectedIndex;

	public MapItem startPoint;

	/**
	 * -1 before a reply or after an unknown struct id, 2 for an empty reply, 0 for the 4-byte city
	 * reply, otherwise the struct id from the header.
	 */
	public int status;
	private ResultListener controller;

	static {
		instance= new RouteSearch();
		charset= AppConfig2.getEncoding();
	}

	private RouteSearch() {
		strategy= 5;
		startCandidates= new Vector(20);
		endCandidates= new Vector(20);
		plans= new Vector(5);
		selectedIndex= -1;
		status= -1;
	}

	/**
	 * Each call replaces the listener on the shared instance, so the last caller is the one
	 * notifyResult reaches.
	 */
	public static RouteSearch getInstance(ResultListener nav) {
		instance.controller= nav;
		return instance;
	}
	private Hashtable buildParams(MapItem start, MapItem goal) {
		Hashtable table= new Hashtable(5);

		// A located point is sent as coordinates (sx/sy, ex/ey); otherwise only its name (sn, en).
		if (start.hasLocation()) {
			String latStr= String.valueOf(start.latitude);
			String lonStr= String.valueOf(start.longitude);
			table.put("sx", latStr);
			table.put("sy", lonStr);
		}
		else {
			table.put("sn", start.getName());
		}

		if (goal.hasLocation()) {
			String latStr= String.valueOf(goal.latitude);
			String lonStr= String.valueOf(goal.longitude);
			table.put("ex", latStr);
			table.put("ey", lonStr);
		}
		else {
			table.put("en", goal.getName());
		}

		SessionClock.start();

		table.put("at", SessionClock.getElapsed());
		table.put("i", String.valueOf(0));
		table.put("s", String.valueOf(strategy));

		AppConfig2.fillParams(table, false);
		return table;
	}

	public final void requestRoute(MapItem start, MapItem goal) throws IOException {
		// reset runs first so the previous request's pooled items return to PoiPool before new
		// ones are taken.
		reset();
		startPoint= PoiPool.obtainNamedPoi();
		startPoint.copyFrom(start);

		endPoint= PoiPool.obtainNamedPoi();
		endPoint.copyFrom(goal);

		// Built from the caller's items, not the pooled copies.
		Hashtable table= buildParams(start, goal);
		connection= SearchManager.startSearch();
		connection.submitRequest(table, this, false);
	}

	public final SearchResult getSelectedPlan() {
		// Throws while selectedIndex is still -1, so a plan must be chosen first.
		return (SearchResult) plans.elementAt(selectedIndex);
	}

	public final void parseResponse(DataReader reader) throws IOException {
		int remaining= reader.remaining();

		if (remaining == 0) {
			status= 2;
			return;
		}

		if (handleCityStatus(reader)) {
			status= 0;
			return;
		}

		// Header fields used: index 1 is the struct id, 3 and 4 the base coordinates passed to
		// every place read.
		int[] header= reader.readIntRecord();
		int structId= header[1];
		int baseX= header[3];
		int baseY= header[4];
		status= structId;

		if (structId == 1) {
			readCandidates(reader, baseX, baseY);
		}
		else if (structId == 2) {
			readPlans(reader, baseX, baseY);
		}
		else if (structId != 0) {
			status= -1;
			throw new IOException("response异常，structID=" + structId);
		}
	}

	public static boolean handleCityStatus(DataReader reader) throws IOException {
		boolean handled= true;
		int remaining= reader.remaining();

		// Only a reply of exactly 4 bytes takes this form: 2 bytes skipped, then a short that must
		// be 0, or an IOException is thrown.
		if (remaining == 4) {
			reader.skip(2);
			int cityStatus= reader.readShort();

			if (cityStatus != 0) {
				throw new IOException("response异常，无城市数据时，structID=" + cityStatus);
			}
		}
		else {
			handled= false;
		}

		return handled;
	}

	public final void reset() {
		int i;
		selectedIndex= -1;
		status= -1;

		MapItem item;
		// Candidates go back to PoiPool; plans below are cleared but not pooled.
		for (i= startCandidates.size() - 1; i >= 0; --i) {
			item= (MapItem) startCandidates.elementAt(i);
			PoiPool.recycleNamedPoi(item);
		}
		startCandidates.removeAllElements();

		for (i= endCandidates.size() - 1; i >= 0; --i) {
			item= (MapItem) endCandidates.elementAt(i);
			PoiPool.recycleNamedPoi(item);
		}
		endCandidates.removeAllElements();

		SearchResult plan;
		for (i= plans.size() - 1; i >= 0; --i) {
			plan= (SearchResult) plans.elementAt(i);
			plan.clear();
		}
		plans.removeAllElements();

		if (startPoint != null) {
			PoiPool.recycleNamedPoi(startPoint);
			startPoint= null;
		}
		if (endPoint != null) {
			PoiPool.recycleNamedPoi(endPoint);
			endPoint= null;
		}
	}

	public final void setSelectedPlan(int index) {
		// Accepts 0 to size-1; with 3 plans, an index of 3 throws.
		if (index < 0) {
			throw new IllegalArgumentException("j 不能小于0！");
		}

		if (plans.size() == 0) {
			throw new IllegalArgumentException("当前换乘方案为空！");
		}

		if (index >= plans.size()) {
			throw new IllegalArgumentException("j超出了范围！j=" + index + " > size=" + plans.size());
		}

		selectedIndex= index;
	}

	public final void notifyResult() {
		controller.onResult(34, null);
	}

	private void readCandidates(DataReader reader, int baseX, int baseY) throws IOException {
		int i;
		MapItem start;
		int startCount= reader.readShort();

		// An empty start list falls back to a pooled copy of the requested start, so a given start
		// always yields one candidate; the end list below does the same.
		if (startCount == 0 && startPoint != null) {
			start= PoiPool.obtainNamedPoi();
			start.copyFrom(startPoint);
			startCandidates.addElement(start);
		}

		for (i= 0; i < startCount; ++i) {
			start= reader.readNamedPlace(baseX, baseY, charset);
			startCandidates.addElement(start);
		}

		MapItem end;
		int endCount= reader.readShort();
		if (endCount == 0 && endPoint != null) {
			end= PoiPool.obtainNamedPoi();
			end.copyFrom(endPoint);
			endCandidates.addElement(end);
		}

		for (i= 0; i < endCount; ++i) {
			end= reader.readNamedPlace(baseX, baseY, charset);
			endCandidates.addElement(end);
		}
	}

	private void readPlans(DataReader reader, int baseX, int baseY) throws IOException {
		int planCount= reader.readShort();

		for (int i= 0; i < planCount; ++i) {
			SearchResult plan= readPlan(reader, baseX, baseY);
			plans.addElement(plan);
		}
	}

	private static SearchResult readPlan(DataReader reader, int baseX, int baseY) throws IOException {
		// two leading values are read and skipped
		reader.readByte();
		reader.readInt();
		String title= reader.readString(charset);

		int itemCount= reader.readShort();
		Vector items= new Vector(itemCount);
		int i;
		MapItem item;
		for (i= 0; i < itemCount; ++i) {
			item= reader.readPlace(baseX, baseY);
			items.addElement(item);
		}

		int stopCount= reader.readShort();
		Vector stops= new Vector(stopCount);
		for (i= 0; i < stopCount; ++i) {
			item= reader.readNamedPlace(baseX, baseY, charset);
			stops.addElement(item);
		}

		MapItem center= reader.readPlace(baseX, baseY);
		SearchResult plan= new SearchResult();
		plan.center= center;
		plan.title= title;
		plan.items= items;
		plan.stops= stops;
		return plan;
	}

	public final void previousPlan() {
		if (plans != null && plans.size() != 0) {
			int count= plans.size();

			// With nothing chosen (-1), both directions select the first plan.
			if (selectedIndex == -1) {
				selectedIndex= 0;
			}
			else {
				// Adding count before subtracting keeps the value non-negative: with 3 plans, 0
				// goes to 2.
				selectedIndex= (selectedIndex + count - 1) % count;
			}
		}
	}

	public final void nextPlan() {
		if (plans != null && plans.size() != 0) {
			int count= plans.size();

			if (selectedIndex == -1) {
				selectedIndex= 0;
			}
			else {
				// With 3 plans, 2 wraps to 0.
				selectedIndex= (selectedIndex + 1) % count;
			}
		}
	}
}
