/*
 * Tests StrategiesSimulation in two ways. One test runs its main method in a separate JVM on a
 * generated data.csv and reads the eight strategies' printed totals back by label. The others call
 * readFile, the two position builders and the cash replays directly on small arrays. The printed
 * labels must match the program's output text exactly, or printed fails.
 */
package ixtetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StrategiesSimulationTest {
	
	/**
	 * JUnit makes a fresh temporary directory for each test and deletes it afterwards, so the
	 * files one test writes never reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	/**
	 * Runs the program in a folder of its own on a designed data.csv. Columns 5 and 6 are 0, so
	 * the signal is 0.155245 times column 7, and the price is 50 but on the days listed. In
	 * sample, a buy at 60 sold at 40 (signal 0.00155245) and a buy at 40 sold at 60 (signal
	 * 0.0031049) make the searches skip the first: strategy 7 takes the first step of 0.0000001
	 * at or above 0.00155245, strategy 8 the first of 0.00001, 0.00156, and 0.00156 + 0.000001. Out
	 * of sample, five buys at 50 gain 1, 2, 4, 8 and 16 per unit the next day at signals
	 * 0.000466, 0.000931, 0.001506, 0.0015602 (one unit for strategy 8) and 0.0031.
	 */
	@Test
	public void mainScoresAllEightStrategies() throws Exception{
		double[][] days = {{10, 0.01, 60}, {11, -0.01, 40}, {20, 0.02, 40}, {21, -0.01, 60},
			{2100, 0.003, 50}, {2101, -0.01, 51}, {2200, 0.006, 50}, {2201, -0.01, 52},
			{2300, 0.0097, 50}, {2301, -0.01, 54}, {2400, 0.01005, 50}, {2401, -0.01, 58},
			{2500, 0.02, 50}, {2501, -0.01, 66}, {3257, 0, 60}};
		// The arrays are sized 3258 so that index 3257, the last day written, fits. Indexes 0 and
		// 1 are never written to the file.
		double[] column7 = new double[3258];
		double[] price = new double[3258];
		Arrays.fill(price, 50);
		for (double[] day : days){
			column7[(int) day[0]] = day[1];
			price[(int) day[0]] = day[2];
		}
		StringBuilder csv = new StringBuilder("c1,c2,c3,c4,c5,c6,c7,price\n");
		// The loop starts at k = 2 because readFile puts the first data row at index 2, as the
		// next test shows. That way each day index here equals the program's index for the same
		// row.
		for (int k = 2; k <= 3257; k++)
			csv.append("9,9,9,9,0,0,").append(column7[k]).append(',').append(price[k]).append('\n');
		File dir = folder.newFolder();
		Files.write(new File(dir, "data.csv").toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
		
		// Running from dir with the test's own classpath lets the program find the generated
		// data.csv through its working directory.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "ixtetix.StrategiesSimulation")
				.directory(dir).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot stall on a full pipe. Stderr is
		// merged in so that any failure shows up in the assertion message.
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, process.waitFor());
		
		double[] numOfTxn = {20, 20, 16, 12, 4, 4, 8, 6};
		double[] cash = {1062, 1062, 1060, 1056, 1032, 1020, 1048, 1040};
		// Each gap to the cash above is the cost rate times the value traded. For strategy 1,
		// twenty trades at 50 make 1000, and 0.003 × 1000 gives 1062 − 3 = 1059.
		double[] cashWithCosts = {1059, 1058.814, 1057.42, 1054.032, 1031.304, 1019.34, 1046.656, 1038.98};
		for (int s = 1; s <= 8; s++){
			// A delta of 0 makes the transaction counts match exactly.
			assertEquals(numOfTxn[s - 1], printed(out, "No.of txn for strategy " + s + ": "), 0);
			assertEquals(cash[s - 1], printed(out, "Final cash for strategy " + s + " is "), 1e-9);
			assertEquals(cashWithCosts[s - 1], printed(out, "Final cash for strategy " + s + " with txn costs is "), 1e-9);
		}
		assertEquals(0.0015525, printed(out, "Best Threshold for strategy 7: "), 1e-12);
		assertEquals(0.00156, printed(out, "Best First Threshold for strategy 8: "), 1e-12);
		assertEquals(0.001561, printed(out, "Best Second Threshold for strategy 8: "), 1e-12);
	}
	
	/**
	 * Returns the number after the first line that starts with label. The trim removes a trailing
	 * carriage return that split leaves behind. If the label is absent, it fails with the whole
	 * output.
	 */
	private static double printed(String out, String label){
		for (String line : out.split("\n"))
			if (line.startsWith(label))
				return Double.parseDouble(line.substring(label.length()).trim());
		throw new AssertionError("no line '" + label + "' in:\n" + out);
	}
	
	@Test
	public void readFileSkipsHeaderAndFillsFromColumnOne() throws Exception{
		File file = folder.newFile("table.csv");
		Files.write(file.toPath(), "a,b,c\n1.5,2,3\n4,5\n".getBytes(StandardCharsets.UTF_8));
		double[][] data = StrategiesSimulation.readFile(file.getPath());
		// The result always has 4000 rows, however few lines the file holds.
		assertEquals(4000, data.length);
		assertArrayEquals(new double[9], data[1], 0);
		// The header is skipped and values fill from column 1. Rows shorter than the rest, like
		// "4,5", are padded with zeros.
		assertArrayEquals(new double[] {0, 1.5, 2, 3, 0, 0, 0, 0, 0}, data[2], 0);
		assertArrayEquals(new double[] {0, 4, 5, 0, 0, 0, 0, 0, 0}, data[3], 0);
		
		String missing = new File(folder.getRoot(), "none.csv").getPath();
		// A missing file must surface as an UncheckedIOException, not a checked exception.
		assertThrows(UncheckedIOException.class, () -> StrategiesSimulation.readFile(missing));
	}
	
	@Test
	public void positionsFollowTheThresholdRule(){
		double[] dlogs = new double[4000];
		dlogs[2002] = 0.001;
		dlogs[2003] = 0.0005;
		dlogs[2004] = -0.002;
		dlogs[2005] = 0.0005;
		// With threshold 0.0008, the signal 0.001 opens position 2. The 0.0005 that follows keeps
		// it, −0.002 drops to 0, and the next 0.0005 stays at 0.
		int[] position = StrategiesSimulation.computePositionsOutSample(dlogs, 0.0008);
		assertArrayEquals(new int[] {2, 2, 0, 0}, Arrays.copyOfRange(position, 2002, 2006));
		assertEquals(4, position[0]);
	}
	
	@Test
	public void positionsStayWithinTheirRange(){
		double[] dlogs = new double[4000];
		dlogs[2] = 0.01;
		dlogs[3] = 0.01;
		dlogs[2002] = -0.01;
		dlogs[2003] = 0.01;
		// Each builder leaves the other sample's days at 0. Here the in-sample positions are 0 at
		// 2003, and the out-of-sample ones are 0 at 3.
		int[] inSample = StrategiesSimulation.computePositionsInSample(dlogs, 0);
		assertEquals(0, inSample[2]);
		assertEquals(2, inSample[2001]);
		assertEquals(0, inSample[2003]);
		assertEquals(2, inSample[0]);
		int[] outSample = StrategiesSimulation.computePositionsOutSample(dlogs, 0);
		assertEquals(0, outSample[3]);
		assertEquals(2, outSample[2003]);
		assertEquals(2, outSample[0]);
	}
	
	@Test
	public void finalCashReplaysBuysAndSellsOfTwoUnits(){
		double[][] data = new double[4000][9];
		int[] position = new int[4000];
		position[2001] = 2;
		position[2002] = 2;
		data[2002][8] = 50;
		// 1000 − 2 × 50 − 0.003 × 100 = 899.7, so the replay starts at 1000 cash and pays the rate
		// on the value bought.
		assertEquals(899.7, StrategiesSimulation.computeFinalCashOutSample(position, data, 0.003), 1e-9);
		
		position[2003] = 0;
		data[2003][8] = 60;
		position[2004] = 1;
		data[2004][8] = 70;
		position[2005] = 2;
		data[2005][8] = 80;
		position[2006] = 1;
		data[2006][8] = 90;
		// Position 0 at 2003 sells both units at 60, giving 899.7 + 120 − 0.36 = 1019.34. The
		// later days at positions 1 and 2 must leave that total unchanged.
		assertEquals(1019.34, StrategiesSimulation.computeFinalCashOutSample(position, data, 0.003), 1e-9);
		
		position[3] = 2;
		data[3][8] = 50;
		// The in-sample replay reaches the same 899.7 from day 3, so the out-of-sample days set
		// above do not affect it.
		assertEquals(899.7, StrategiesSimulation.computeFinalCashInSample(position, data, 0.003), 1e-9);
	}
}
