package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class RouteSearch extends BaseController {

	private static RouteSearch instance;

	private static String charset;

	private int strategy;

	public Vector startCandidates;
	public Vector endCandidates;

	public MapItem endPoint;

	public Vector plans;
	public int selectedIndex;

	public MapItem startPoint;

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

	public static RouteSearch getInstance(ResultListener nav) {
		instance.controller= nav;
		return instance;
	}
	private Hashtable buildParams(MapItem start, MapItem goal) {
		Hashtable table= new Hashtable(5);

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
		reset();
		startPoint= PoiPool.obtainNamedPoi();
		startPoint.copyFrom(start);

		endPoint= PoiPool.obtainNamedPoi();
		endPoint.copyFrom(goal);

		Hashtable table= buildParams(start, goal);
		connection= SearchManager.startSearch();
		connection.submitRequest(table, this, false);
	}

	public final SearchResult getSelectedPlan() {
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

		int[] header= reader.readIntRecord();
		int structId= header[1];
		int some1= header[3];
		int some2= header[4];
		status= structId;

		if (structId == 1) {
			readCandidates(reader, some1, some2);
		}
		else if (structId == 2) {
			readPlans(reader, some1, some2);
		}
		else if (structId != 0) {
			status= -1;
			IOException e= new IOException("response\u5f02\u5e38\uff0cstructID=" + structId);
			throw e;
		}
	}

	public static boolean handleCityStatus(DataReader reader) throws IOException {
		boolean handled= true;
		int remaining= reader.remaining();

		if (remaining == 4) {
			reader.skip(2);
			int cityStatus= reader.readShort();

			if (cityStatus != 0) {
				IOException e= new IOException("response\u5f02\u5e38\uff0c\u65e0\u57ce\u5e02\u6570\u636e\u65f6\uff0cstructID=" + cityStatus);
				throw e;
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
		if (index < 0) {
			throw new IllegalArgumentException("j \u4e0d\u80fd\u5c0f\u4e8e0\uff01");
		}

		if (plans.size() == 0) {
			throw new IllegalArgumentException("\u5f53\u524d\u6362\u4e58\u65b9\u6848\u4e3a\u7a7a\uff01");
		}

		if (index >= plans.size()) {
			IllegalArgumentException e= new IllegalArgumentException("j\u8d85\u51fa\u4e86\u8303\u56f4\uff01j=" + index + " > size=" + plans.size());
			throw e;
		}

		selectedIndex= index;
	}

	public final void notifyResult() {
		Integer arg= null;
		controller.onResult(34, (Object) arg);
	}

	private void readCandidates(DataReader reader, int some1, int some2) throws IOException {
		int i;
		MapItem start;
		int startCount= reader.readShort();

		if (startCount == 0 && startPoint != null) {
			start= PoiPool.obtainNamedPoi();
			start.copyFrom(startPoint);
			startCandidates.addElement((Object) start);
		}

		for (i= 0; i < startCount; ++i) {
			start= reader.readNamedPlace(some1, some2, charset);
			startCandidates.addElement((Object) start);
		}

		MapItem end;
		int endCount= reader.readShort();
		if (endCount == 0 && endPoint != null) {
			end= PoiPool.obtainNamedPoi();
			end.copyFrom(endPoint);
			endCandidates.addElement((Object) end);
		}

		for (i= 0; i < endCount; ++i) {
			end= reader.readNamedPlace(some1, some2, charset);
			endCandidates.addElement((Object) end);
		}
	}

	private void readPlans(DataReader reader, int some1, int some2) throws IOException {
		int planCount= reader.readShort();

		for (int i= 0; i < planCount; ++i) {
			SearchResult plan= readPlan(reader, some1, some2);
			plans.addElement((Object) plan);
		}
	}

	private static SearchResult readPlan(DataReader reader, int some1, int some2) throws IOException {
		// two leading values are read and skipped
		reader.readByte();
		reader.readInt();
		String title= reader.readString(charset);

		int itemCount= reader.readShort();
		Vector items= new Vector(itemCount);
		int i;
		MapItem item;
		for (i= 0; i < itemCount; ++i) {
			item= reader.readPlace(some1, some2);
			items.addElement((Object) item);
		}

		int historyCount= reader.readShort();
		Vector history= new Vector(historyCount);
		for (i= 0; i < historyCount; ++i) {
			item= reader.readNamedPlace(some1, some2, charset);
			history.addElement((Object) item);
		}

		MapItem current= reader.readPlace(some1, some2);
		SearchResult plan= new SearchResult();
		plan.current= current;
		plan.keyword= title;
		plan.items= items;
		plan.history= history;
		return plan;
	}

	public final void previousPlan() {
		if (plans != null && plans.size() != 0) {
			int count= plans.size();

			if (selectedIndex == -1) {
				selectedIndex= 0;
			}
			else {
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
				selectedIndex= (selectedIndex + 1) % count;
			}
		}
	}
}
