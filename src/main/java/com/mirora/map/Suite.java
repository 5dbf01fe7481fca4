/*
 * Builds the single JMUnit CLDC 1.0 test suite that gathers the unit test classes of the io,
 * mapdownload, models, response, sp, view and util packages. The suite receives its test cases in
 * one constructor, so the runner needs only this class as its entry point.
 */
package com.mirora.map;

import com.mirora.map.io.CityPropertyFileReaderTest;
import com.mirora.map.io.HttpConnectionBySocketTest;
import com.mirora.map.io.HttpUtilityFactoryTest;
import com.mirora.map.io.LogIOTest;
import com.mirora.map.io.RMSUtilTest;
import com.mirora.map.io.ResourceFileReaderTest;
import com.mirora.map.mapdownload.DownloadJobTest;
import com.mirora.map.mapdownload.DownloadManagerTest;
import com.mirora.map.mapdownload.RMSDownloadJobTest;
import com.mirora.map.models.AdminDistrictTest;
import com.mirora.map.models.CalledRecordManagerTest;
import com.mirora.map.models.CalledRecordTest;
import com.mirora.map.models.IconCollectionTest;
import com.mirora.map.models.LogItemTest;
import com.mirora.map.models.MapInfoTest;
import com.mirora.map.models.NearBySearcherTest;
import com.mirora.map.models.POICollectionTest;
import com.mirora.map.models.POIPoolTest;
import com.mirora.map.models.POITest;
import com.mirora.map.models.PagizedModeTest;
import com.mirora.map.models.ScreenModelTest;
import com.mirora.map.models.SimpleSearcherNetTest;
import com.mirora.map.models.TileBufferTest;
import com.mirora.map.models.response.SPConfigTest;
import com.mirora.map.models.response.ServerTimeTest;
import com.mirora.map.sp.MobileOperatorDetectorTest;
import com.mirora.map.sp.SPTest;
import com.mirora.map.view.HistoricalCitiesLstTest;
import com.mirora.util.CVSTextParserTest;
import com.mirora.util.MapCoderTest;
import com.mirora.util.PlatformGuardTest;
import com.mirora.util.SimpleCryptographistTest;
import com.mirora.util.TimeGuardTest;
import com.mirora.util.URLEnCoderTest;

import jmunit.framework.cldc10.TestSuite;

/**
 * 所有单元测试的入口。
 */
public class Suite extends TestSuite {

	/**
	 * 加入所有TestCase。
	 */
	public Suite() {
		// The name given to super labels this suite in the JMUnit runner's results, so it should
		// stay descriptive of the whole set rather than of one package.
		super("All Tests");


		// Each test case object is built while this constructor runs, so any work done in a test's
		// constructor happens when the suite is created.
		a(new PlatformGuardTest());
		a(new MobileOperatorDetectorTest());
		a(new SimpleCryptographistTest());
		a(new ServerTimeTest());
		a(new SPConfigTest());
		a(new SPTest());
		a(new RMSDownloadJobTest());
		a(new RMSUtilTest());
		a(new HttpConnectionBySocketTest());
		a(new TimeGuardTest());
		a(new DownloadJobTest());
		a(new DownloadManagerTest());
		a(new CityPropertyFileReaderTest());
		a(new ResourceFileReaderTest());
		a(new CVSTextParserTest());
		a(new AdminDistrictTest());
		a(new CalledRecordTest());
		a(new CalledRecordManagerTest());
		a(new PagizedModeTest());
		a(new HistoricalCitiesLstTest());
		a(new POIPoolTest());
		a(new POICollectionTest());
		a(new NearBySearcherTest());
		a(new SimpleSearcherNetTest());
		a(new LogItemTest());
		a(new LogIOTest());
		a(new TileBufferTest());
		a(new ScreenModelTest());
		a(new HttpUtilityFactoryTest());
		a(new IconCollectionTest());
		a(new MapInfoTest());
		a(new URLEnCoderTest());
		a(new POITest());
		// A test class that is imported above but not constructed in this list is not part of this
		// suite.
		a(new MapCoderTest());
	}

}
