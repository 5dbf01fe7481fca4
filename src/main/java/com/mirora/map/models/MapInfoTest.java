/*
 * Checks that the version code stored through AppConfig2.setVersionCode is written by
 * AppConfig2.fillParams under the key "v"; a(int) runs this one check for ID 0.
 */
package com.mirora.map.models;

import java.util.Hashtable;

import jmunit.framework.cldc10.Assertion;
import jmunit.framework.cldc10.TestCase;

import unnamed.AppConfig2;
import unnamed.AppException;

public class MapInfoTest extends TestCase{
	public MapInfoTest() {
        super(1, "MapInfoTest");
    }

	/* (non-Javadoc)
	 * @see jmunit.framework.cldc10.TestCase#a(int)
	 */
	public final void a(int testCaseID) throws Exception{
        switch (testCaseID){
        case 0:
            this.checkParams();
            break;
        }
    }

	/**
	 * 测试参数的拼装情况
	 */
    public static void checkParams() throws AppException{
        String mapVersion = "1";
        AppConfig2.setVersionCode(mapVersion);
        // Starts from an empty table, so the "v" value can only come from fillParams.
        Hashtable params = new Hashtable();
        AppConfig2.fillParams(params, false);
        Assertion.a((Object) mapVersion, params.get("v"));
    }

}
