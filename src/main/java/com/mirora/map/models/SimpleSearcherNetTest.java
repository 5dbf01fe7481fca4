/*
 * Runs one networked search check: a common keyword must report a positive total and return no
 * more than the items requested, while a keyword made only of symbols must give a zero total and
 * no items. Each search comes after clearItems and is followed by a wait, so the assertions read
 * that search's results alone.
 */
package com.mirora.map.models;

import com.mirora.map.io.HttpUtilityFactoryTest;

import java.io.IOException;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.PageLoader;
import unnamed.LogCommandHandler;
import unnamed.SearchRequest;
import unnamed.PageNavigator;
import unnamed.AppException;

/*
 * 搜索结果数目的检验：普通关键字的返回数目不超过请求数目，无效关键字没有结果。
 */
public class SimpleSearcherNetTest extends TestCase {

	private SearchRequest searcher = SearchRequest.getInstance(PageLoader.wrap(PageNavigator.forHandler(new LogCommandHandler())));

	public SimpleSearcherNetTest() {
		super(1, "SimpleSearcherNetTest");
	}

	public final void a(int number) throws Throwable {
		switch (number) {
		case 0:
			testSearchLimit();
			break;
		default:
			break;
		}

	}

	public final void testSearchLimit() throws AppException, IOException {
		String keyword = "中关村";
		HttpUtilityFactoryTest.waitForUtilityIdle();
		searcher.clearItems();
		// The 5 passed here is the bound that the second assertion checks against items.size().
		searcher.search(keyword, false, 0, 5,true,false);
		HttpUtilityFactoryTest.waitForUtilityIdle();
		Assertion.a("本次数目当大于0！", searcher.total>0);
		Assertion.a("本次返回数目不会超过5！", 5>=searcher.items.size());
		
		keyword = "#$%^%^&&^";
		searcher.clearItems();
		searcher.search(keyword, false, 0, 10,true,false);
		HttpUtilityFactoryTest.waitForUtilityIdle();
		Assertion.a("关键字" + keyword + "对应结果总数目不对,应当为0！", 0, searcher.total);
		Assertion.a("本次返回数目不对，应当为0！",  0, searcher.items.size());
		searcher.clearItems();
		
	}
}
