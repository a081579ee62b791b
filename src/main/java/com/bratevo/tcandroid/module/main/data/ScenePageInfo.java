/*
 * Collects one page's SceneInfo items in a public list, in the order they are added.
 */
package com.bratevo.tcandroid.module.main.data;

import java.util.ArrayList;

public class ScenePageInfo {
	public ArrayList<SceneInfo> sceneInfos 	= new ArrayList<SceneInfo>();
	
	public void addItem(SceneInfo data)  {
		sceneInfos.add(data);
	}
}
