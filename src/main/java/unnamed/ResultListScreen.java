/*
 * Shows a page of search results from a PageNavigator in an implicit List and turns command
 * presses into numeric codes sent to ResultListener.onResult. setup stores the mode (0, 1 or 2),
 * refills the rows, rebuilds the command set for that mode and the paging state, and keeps the
 * query parameters that the search command sends back, so it must run before the screen is used.
 */
package unnamed;

import com.mirora.map.MainMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class ResultListScreen implements CommandListener {
	private List list;
	private PageNavigator searchModel;
	private ResultListener controller;
	private Command mapCommand;
	private Command searchCommand;
	private Command nextPageCommand;
	private Command prevPageCommand;
	private Command backCommand;
	private Command newQueryCommand;
	private Command clearCommand;
	private Command backAltCommand;
	/**
	 * 0, 1 or 2; selects the command set and which code the map command sends.
	 */
	private int mode;
	private TaggedItem queryParams;

	public ResultListScreen(PageNavigator searchModel, ResultListener controller) {
		mapCommand= new Command("显示地图", Command.ITEM, 0);
		searchCommand= new Command("搜索", Command.ITEM, 1);
		nextPageCommand= new Command("下页", Command.ITEM, 2);
		prevPageCommand= new Command("上页", Command.ITEM, 3);
		backCommand= new Command("返回", Command.BACK, 0);
		newQueryCommand= new Command("新查询", Command.ITEM, 4);
		clearCommand= new Command("清除", Command.BACK, 1);
		// A separate Command from backCommand despite the same label, so commandAction tells them
		// apart by identity.
		backAltCommand= new Command("返回", Command.BACK, 0);
		mode= 0;
		this.searchModel= searchModel;
		this.controller= controller;
		list= new List("", List.IMPLICIT);
		list.addCommand(backCommand);
		list.setCommandListener(this);
	}

	/**
	 * Codes sent: map gives 4 in mode 0, 11 in mode 2 and nothing in mode 1; back gives 6 except
	 * in mode 2, where it falls through to 9; next 31, previous 30, search 10, clear 33, new query
	 * 9; the alternate back gives 6 when AppConfig.getMode() is 0 and 9 otherwise.
	 */
	public final void commandAction(Command cmd, Displayable screen) {
		if (cmd == mapCommand) {
			int selected= list.getSelectedIndex();
			// 周边查询时第0行是中心点：按行上的点在当前页中的位置求序号
			int index= searchModel.currentPageItems().indexOf(searchModel.getDisplayItems().elementAt(selected)) + searchModel.firstSequence;

			if (mode == 0) {
				controller.onResult(4, new Integer(index));
			}
			else if (mode == 2) {
				controller.onResult(11, new Integer(index));
			}

			return;
		}

		if (cmd == backCommand) {
			if (mode != 2) {
				controller.onResult(6, null);
				return;
			}
		}
		else {
			if (cmd == nextPageCommand) {
				controller.onResult(31, null);
				return;
			}
			if (cmd == prevPageCommand) {
				controller.onResult(30, null);
				return;
			}
			if (searchCommand == cmd) {
				// Adding firstSequence turns the page row into a sequence number across pages;
				// queryParams must already be set by setup or the next lines fail.
				int index= list.getSelectedIndex() + searchModel.firstSequence;
				searchModel.selectItem(index);
				queryParams.center= searchModel.getSelectedItem();
				controller.onResult(10, queryParams);
				return;
			}
			if (cmd == clearCommand) {
				controller.onResult(33, null);
				return;
			}
			if (cmd != newQueryCommand) {
				if (cmd != backAltCommand) {
					return;
				}
				if (AppConfig.getMode() == 0) {
					controller.onResult(6, null);
					return;
				}
			}
		}
		controller.onResult(9, null);
	}

	public final void show() {
		MainMIDlet.setScreen(list);
	}

	public final void setup(int mode, TaggedItem queryParams) {
		this.mode= mode;
		fillList();
		updateCommands();
		this.queryParams= queryParams;
	}

	private void fillList() {
		list.deleteAll();
		Vector items= searchModel.getDisplayItems();

		for (int i= 0; i < items.size(); ++i) {
			MapItem item= (MapItem) items.elementAt(i);
			// Rows are numbered from 1 within the page, e.g. "1 name".
			String label= i + 1 + " " + item.getName();
			list.append(label, null);
		}

		list.setTitle(searchModel.toString());

		// Mode 1 replaces the navigator's title with a prompt to set the center first.
		if (mode == 1) {
			list.setTitle("请先确定中心位置");
		}
	}

	/**
	 * Every command but backAltCommand is removed here and re-added by mode and paging; an empty
	 * page adds only backCommand.
	 */
	private void updateCommands() {
		list.removeCommand(mapCommand);
		list.removeCommand(nextPageCommand);
		list.removeCommand(prevPageCommand);
		list.removeCommand(searchCommand);
		list.removeCommand(backCommand);
		list.removeCommand(newQueryCommand);
		list.removeCommand(clearCommand);
		int count= searchModel.getDisplayItems().size();

		if (count > 0) {
			// In mode 1, choosing a row fires the search command, which sets the query center;
			// other modes show the map instead.
			if (mode == 1) {
				list.addCommand(searchCommand);
				DeviceUtil.setListSelectCommand(list, searchCommand);
			}
			else {
				list.addCommand(mapCommand);
				DeviceUtil.setListSelectCommand(list, mapCommand);
				list.addCommand(clearCommand);
				list.addCommand(backAltCommand);
			}

			if (searchModel.hasNextPage()) {
				list.addCommand(nextPageCommand);
			}
			if (searchModel.hasPreviousPage()) {
				list.addCommand(prevPageCommand);
			}
		}
		else
			list.addCommand(backCommand);
	}
}
