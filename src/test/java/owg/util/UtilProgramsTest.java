/*
 * Runs three self-check main programs with standard error captured, then checks the bin packer,
 * the boxed type lookup and the filtered list model through their public methods. Both packer
 * tests share the Box class, which records the bin index and position the packer passes back
 * through setLocation. Standard error is swapped for the whole process, so the original stream is
 * restored in a finally block before the assertion reads the buffer.
 */
package owg.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

import owg.util.boxedtypes.BoxedTypes;
import owg.util.digitalformat.DigitalFormatTest;
import owg.util.filteredlistmodel.FilteredListModel;
import owg.util.observables.DisposableTest;
import owg.util.stringescaper.CharEscaperTest;
import owg.util.touchingperimeter.Bin;
import owg.util.touchingperimeter.PackRect;
import owg.util.touchingperimeter.TouchingPerimeterBinPacker;

/**
 * The self-check programs, the packer behind TPTest, the boxed type lookup and the filtered list model.
 * Surefire runs with assertions enabled.
 */
class UtilProgramsTest
{
	@Test
	void selfChecksPass()
	{
		// Keep the real stream so it can be put back even if a self-check throws.
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buf));
		try
		{
			DigitalFormatTest.main(new String[0]);
			CharEscaperTest.main(new String[0]);
			DisposableTest.main(new String[0]);
		}
		finally
		{
			System.setErr(err);
		}
		// The pass condition is that the captured output never contains "ERR"; the captured text
		// doubles as the failure message, so whatever was printed shows up in the report.
		assertFalse(buf.toString().contains("ERR"), buf.toString());
	}

	static class Box implements PackRect
	{
		/**
		 * bin starts at -1, so two boxes the packer never placed compare as sharing a bin and
		 * still face the overlap check.
		 */
		int w, h, bin = -1, x, y;
		Box(int w, int h) { this.w = w; this.h = h; }
		public int getX() { return x; }
		public int getY() { return y; }
		public int getWidth() { return w; }
		public int getHeight() { return h; }
		public void setLocation(int bin, int x, int y) { this.bin = bin; this.x = x; this.y = y; }
	}

	@Test
	void packerPlacesEveryBoxWithoutOverlap()
	{
		List<Box> boxes = new ArrayList<>();
		// Widths cycle through 16 to 48 and heights through 16 to 64 in steps of 8; for example, i
		// = 12 gives 16+8*2 = 32 by 16+8*5 = 56.
		for (int i = 0; i < 60; i++)
			boxes.add(new Box(16 + 8 * (i % 5), 16 + 8 * (i % 7)));
		List<Bin<Box>> bins = new TouchingPerimeterBinPacker<Box>(128, 128).pack(boxes);
		int count = 0;
		for (Bin<Box> b : bins)
			count += b.items.size();
		assertEquals(boxes.size(), count);
		for (Box a : boxes)
		{
			// The interval test is strict, so boxes that only touch along an edge do not count as
			// overlapping.
			assertTrue(a.x >= 0 && a.y >= 0 && a.x + a.w <= 128 && a.y + a.h <= 128);
			for (Box b : boxes)
				if (a != b && a.bin == b.bin)
					assertFalse(a.x < b.x + b.w && b.x < a.x + a.w && a.y < b.y + b.h && b.y < a.y + a.h, "overlap");
		}
	}

	@Test
	void aWideShallowLastBinShrinksToItsBoxes()
	{
		List<Box> boxes = new ArrayList<>();
		for (int i = 0; i < 10; i++)
			boxes.add(new Box(30, 30));
		// A preemptive timeout makes a packer that never finishes fail the test instead of hanging
		// the run.
		List<Bin<Box>> bins = assertTimeoutPreemptively(Duration.ofSeconds(10),
				() -> new TouchingPerimeterBinPacker<Box>(1024, 64).pack(boxes));
		// Ten 30x30 boxes in five columns of two need 150 by 60, so one bin is expected, narrowed
		// from 1024 to 256 with its height kept at 64.
		assertEquals(1, bins.size());
		assertEquals(256, bins.get(0).width);
		assertEquals(64, bins.get(0).height);
		for (Box b : boxes)
			assertTrue(b.x + b.w <= 256 && b.y + b.h <= 64);
	}

	@Test
	void charMapsToCharacterBothWays()
	{
		assertEquals(Character.class, BoxedTypes.getBoxedType(char.class));
		assertEquals(char.class, BoxedTypes.getPrimitiveType(Character.class));
	}

	@Test
	void setFilterTellsTheListAboutEveryOldAndNewRow()
	{
		FilteredListModel<String> model = new FilteredListModel<>(new String[] {"a", "bb", "c", "dd"}, null);
		List<Integer> lastRows = new ArrayList<>();
		model.addListDataListener(new ListDataListener()
		{
			public void intervalAdded(ListDataEvent e) { lastRows.add(e.getIndex1()); }
			public void intervalRemoved(ListDataEvent e) { lastRows.add(e.getIndex1()); }
			public void contentsChanged(ListDataEvent e) { lastRows.add(e.getIndex1()); }
		});
		// Only "bb" and "dd" pass; the listener records just index1 of each event, and a single
		// event ending at row 3 is expected, covering the last of the old rows.
		model.setFilter(s -> s.length() == 2);
		assertEquals(List.of(3), lastRows);
		// After filtering, "bb" is row 0 and "dd" is row 1.
		assertEquals("dd", model.getElementAt(1));
	}
}
