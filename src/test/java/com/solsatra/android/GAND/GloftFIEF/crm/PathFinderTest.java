package com.solsatra.android.GAND.GloftFIEF.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A* on the path grid: around blocked cells, never cutting their corners.
 */
public class PathFinderTest {

	/**
	 * 5x5 with a wall at x 2 from y 0 to 3, and a blocked cell at 4, 4.
	 */
	private static byte[] grid() {
		// Cells are indexed y * 5 + x; 1 is blocked.
		byte[] cells = new byte[25];
		for (int y = 0; y < 4; y++)
			cells[y * 5 + 2] = 1;
		cells[24] = 1;
		return cells;
	}

	@Test
	public void aPathGoesAroundTheWallWithoutCuttingCorners() {
		byte[] cells = grid();
		PathFinder finder = new PathFinder();
		finder.init(5, 5, cells, 0, 0, 4, 4);
		finder.findPath(0, 0, 3, 4, 0);
		int length = finder.getPathLength();
		// The path is stored goal first: node 4, cell 4, 0, down to the start at node 0.
		assertEquals(4, finder.pathNodes[0]);
		assertEquals(0, finder.pathNodes[length - 1]);
		for (int i = 0; i < length; i++) {
			int node = finder.pathNodes[i];
			assertEquals(0, cells[node]);
			if (i > 0) {
				int dx = node % 5 - finder.pathNodes[i - 1] % 5;
				int dy = node / 5 - finder.pathNodes[i - 1] / 5;
				assertTrue(Math.abs(dx) <= 1 && Math.abs(dy) <= 1);
				// A diagonal step needs both cells beside it free.
				int from = finder.pathNodes[i - 1];
				// For a diagonal step these are the two cells beside it. For a straight step one
				// of them is the from cell itself, which is free.
				assertEquals(0, cells[from + dx] | cells[from + dy * 5]);
			}
		}
		// The shortest way, down past the wall's end and back up: ten steps, eleven cells.
		assertEquals(11, length);
	}

	@Test
	public void anEnclosedGoalHasNoPath() {
		byte[] cells = grid();
		// Blocks 3,4, 3,3 and 4,3 and frees 4,4, so every neighbour of 4,4 is blocked.
		cells[4 * 5 + 3] = 1;
		cells[3 * 5 + 3] = 1;
		cells[3 * 5 + 4] = 1;
		cells[4 * 5 + 4] = 0;
		PathFinder finder = new PathFinder();
		finder.init(5, 5, cells, 0, 0, 4, 4);
		finder.findPath(0, 0, 3, 4, 4);
		assertEquals(0, finder.getPathLength());
	}
}
