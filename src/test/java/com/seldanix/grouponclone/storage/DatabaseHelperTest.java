/*
 * Checks, against a Robolectric application context, that getCategoryList returns only the rows
 * whose parent value matches the given id, in the order they were inserted, and that getTableCount
 * counts every row whatever its parent. A single insertCategory call takes six parallel lists,
 * with one entry per category in each.
 */
package com.seldanix.grouponclone.storage;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private static ArrayList<String> list(String... values) {
		return new ArrayList<String>(Arrays.asList(values));
	}

	@Test
	public void getCategoryListReturnsExactlyTheChildrenOfOneNode() {
		// Entry i of each list belongs to category i. The second list is the parent id that
		// getCategoryList matches, and the sixth is what getParentIdCls returns; for example, Food
		// has parent 1 and value 10.
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// root 1 holds Food (10, two children) and Travel (20, none); Food holds Pizza and Sushi
		db.insertCategory(list("Food", "Travel", "Pizza", "Sushi"), list("1", "1", "10", "10"),
				list("1", "2", "1", "2"), list("2", "0", "0", "0"), list("0", "0", "0", "0"),
				list("10", "20", "11", "12"));

		ArrayList<Entity> top = db.getCategoryList("1");
		assertEquals(2, top.size());
		assertEquals("Food", top.get(0).getcategoryKey());
		assertEquals("10", top.get(0).getParentIdCls());
		assertEquals(2, top.get(0).getHasChild());
		assertEquals("Travel", top.get(1).getcategoryKey());
		assertEquals(0, top.get(1).getHasChild());

		ArrayList<Entity> food = db.getCategoryList("10");
		assertEquals(2, food.size());
		assertEquals("Pizza", food.get(0).getcategoryKey());
		assertEquals("12", food.get(1).getParentIdCls());
		// No row has Travel's sixth-list value 20 as its parent, so the result is an empty list,
		// not null.
		assertEquals(0, db.getCategoryList("20").size());
		assertEquals(4, db.getTableCount());
	}
}
