/*
 * Keeps the Directory entries whose count in directoriesMap stays at 1. Old entries are counted
 * once, new entries get 2 when their linkman already appeared in the old list, and an equal new
 * entry overwrites the old key.
 */
package com.velvato.exp.utils;

import com.velvato.exp.data.Directory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListUtil {

	public static List<Directory> getDefaultList(List<Directory> oldDefaultList, List<Directory> newDefaultList) {
		Map<Directory, Integer> directoriesMap = new HashMap<Directory, Integer>(
				oldDefaultList.size() + newDefaultList.size());
		Map<String, Integer> helpMap = new HashMap<String, Integer>(oldDefaultList.size() + newDefaultList.size());
		List<Directory> directories = new ArrayList<Directory>();
		for (Directory directory : oldDefaultList) {
			helpMap.put(directory.getLinkman(), 1);
			directoriesMap.put(directory, 1);
		}

		for (Directory directory : newDefaultList) {
			// Example: old [A] and new [A, B], with A equal in both lists. A ends at 2 and is
			// dropped, B stays at 1, so the result is [B], in HashMap iteration order rather than
			// input order.
			Integer cc = helpMap.get(directory.getLinkman());
			if (cc != null) {
				cc += 1;
				directoriesMap.put(directory, cc);
			} else {
				directoriesMap.put(directory, 1);
			}
		}

		for (Map.Entry<Directory, Integer> entry : directoriesMap.entrySet()) {
			if (entry.getValue() == 1) {
				directories.add(entry.getKey());
			}
		}
		return directories;
	}

}
