/*
 * Reads a price table from a CSV file, builds a daily signal from a fixed linear mix of three
 * columns, and scores eight rules that hold 0, 1 or 2 units. For each rule it prints the unit
 * trade count and the final cash, with and without a cost of 0.003 of the price per unit. Days 3
 * to 2001 are the in-sample range where thresholds are searched, and days 2002 to 3257 the
 * out-of-sample range where every rule is scored. Position arrays are indexed by day and use slot
 * 0 as the trade count; the cash helpers replay them against column 8 starting from 1000.
 */
package ixtetix;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.StringTokenizer;

public class StrategiesSimulation {
	
	
	/**
	 * Each step from 0 to 2 buys two units at that day's column-8 price, and each step from 2 to 0
	 * sells them, with costPerTxn charged per unit on both sides. At a price of 50 and cost 0.003,
	 * a buy takes 1000 to 1000 − 100 − 0.3 = 899.7. Steps to or from 1 are ignored, and units
	 * still held at day 3257 are not counted in the result.
	 */
	public static double computeFinalCashOutSample(int[] position, double[][] data, double costPerTxn){
		double cash = 1000;
		// Forces the day before the range to flat, so a rule that is long on day 2002 counts as a
		// buy; this writes into the caller's array.
		position[2001] = 0;
		for (int k = 2002; k <= 3257; k++){			
			if ((position[k] == 2) && (position[k - 1] == 0))
				cash = cash - 2 * data[k][8] - 2 * costPerTxn * data[k][8];
			if ((position[k] == 0) && (position[k - 1] == 2))
				cash = cash + 2 * data[k][8] - 2 * costPerTxn * data[k][8];
		}
		return cash;
	}
	
	/**
	 * Same replay over days 3 to 2001, with day 2 forced flat.
	 */
	public static double computeFinalCashInSample(int[] position, double[][] data, double costPerTxn){
		double cash = 1000;
		position[2] = 0;
		for (int k = 3; k <= 2001; k++){
			if ((position[k] == 2) && (position[k - 1] == 0))
				cash = (cash - 2 * data[k][8] - 2 * costPerTxn * data[k][8]);
			if ((position[k] == 0) && (position[k - 1] == 2))
				cash = (cash + 2 * data[k][8] - 2 * costPerTxn * data[k][8]);
		}
		return cash;
	}
	
	/**
	 * A day is long (2) when the signal exceeds threshold, flat (0) when the signal is negative,
	 * and otherwise keeps the previous state. Slot 0 adds 2 per change of state. With threshold
	 * 0.0008 and signals 0.001, 0.0005, −0.002, the states are 2, 2, 0 and the count is 4.
	 */
	public static int[] computePositionsOutSample(double[] dlogs, double threshold){
		int[] position = new int[4000];
		position[0] = 0;
		position[2001] = 0;
		for (int k = 2002; k <= 3257; k++){
			if (dlogs[k] > threshold){
				position[k] = 2;
				if (position[k - 1] != 2)
					position[0] = position[0] + 2;
			}
			else if (dlogs[k] < 0){
				position[k] = 0;
				if (position[k - 1] != 0)
					position[0] = position[0] + 2;
			}
			else
				position[k] = position[k - 1];
		}
		return position;
	}
	
	
	/**
	 * Same rule over days 3 to 2001, starting flat at day 2.
	 */
	public static int[] computePositionsInSample(double[] dlogs, double threshold){
		int[] position = new int[4000];
		position[0] = 0;
		position[2] = 0;
		for (int k = 3; k <= 2001; k++){
			if (dlogs[k] > threshold){
				position[k] = 2;
				if (position[k - 1] != 2)
					position[0] = position[0] + 2;
			}
			else if (dlogs[k] < 0){
				position[k] = 0;
				if (position[k - 1] != 0)
					position[0] = position[0] + 2;
			}
			else
				position[k] = position[k - 1];
		}
		return position;
	}
	
	public static void main(String[] args){
		
		int[] position1 = new int[4000];
		int[] position2 = new int[4000];
		int[] position3 = new int[4000];
		int[] position4 = new int[4000];
		int[] position5 = new int[4000];
		
		int numOfTxn1 = 0;
		int numOfTxn2 = 0;
		int numOfTxn3 = 0;
		int numOfTxn4 = 0;
		int numOfTxn5 = 0;
		
		
		double cash1 = 0; // cash with no txn costs
		double cash2 = 1000; // cash with txn costs
		
		double maxCash1 = 0;
		double maxCash2 = 0;
		double bestThreshold1 = 0;
		double bestThreshold2 = 0;
		int bestNumOfTxn = 0;
		
		double tempCash1 = 0;
		double tempCash2 = 0;
		
		
		
		int[] position = new int[4000];
		int numOfTxn = 0;
		String fileName = "data.csv";
		
		// Row k holds line k of the file, and columns start at 1.
		double[][] data = readFile(fileName);
		// Only days 3 to 3257 are filled from columns 5, 6 and 7; other slots stay 0.
		double[] dlogs = new double[4000];
		
		
		
		// linear model for dlogs
		for (int k = 3; k <= 3257; k++)
			dlogs[k] =  -0.203208 * data[k][5] + 0.155245 * data[k][7] - 0.195723 * data[k][6];
		
		
		
		// Strategy 1
		// dlog above 0 on day k: open position for that day, 4 txns counted per day
		double txnCost = 0; // initializing txn cost
		// This rule is long only on positive-signal days and counts a buy and a sell of two units
		// on each such day. That gives 4 trades and a cost of 0.012 times the price, 0.6 at a
		// price of 50. The replay runs at zero cost, and the summed cost is subtracted afterwards.
		position1[2001] = 0;
		for (int k = 2002; k <= 3257; k++){
			if (dlogs[k] > 0){
				position1[k] = 2;
				numOfTxn1 = numOfTxn1 + 4;				
				txnCost = txnCost + 0.012 * data[k][8];
			}
			else
				position1[k] = 0;
		}
		System.out.println("No.of txn for strategy 1: " + numOfTxn1);
		cash1 = computeFinalCashOutSample(position1, data, 0);
		System.out.println("Final cash for strategy 1 is " + cash1);
		System.out.println("Final cash for strategy 1 with txn costs is " + (cash1 - txnCost));
		
		
		// Strategy 2 -- dlog threshold is 0
		position2 = computePositionsOutSample(dlogs, 0);
		numOfTxn2 = position2[0];
		System.out.println("No.of txn for strategy 2: " + numOfTxn2);
		cash1 = computeFinalCashOutSample(position2, data, 0);
		cash2 = computeFinalCashOutSample(position2, data, 0.003);
		System.out.println("Final cash for strategy 2 is " + cash1);
		System.out.println("Final cash for strategy 2 with txn costs is " + cash2);
		
	
		// Strategy 3 -- dlog threshold is m*
		position3 = computePositionsOutSample(dlogs, 0.000659676);
		numOfTxn3 = position3[0];
		System.out.println("No.of txn for strategy 3: " + numOfTxn3);
		cash1 = computeFinalCashOutSample(position3, data, 0);
		cash2 = computeFinalCashOutSample(position3, data, 0.003);
		System.out.println("Final cash for strategy 3 is " + cash1);
		System.out.println("Final cash for strategy 3 with txn costs is " + cash2);
		
		
		// Strategy 4 -- dlog threshold is m**
		position4 = computePositionsOutSample(dlogs, 0.001434563);
		numOfTxn4 = position4[0];
		System.out.println("No.of txn for strategy 4: " + numOfTxn4);
		cash1 = computeFinalCashOutSample(position4, data, 0);
		cash2 = computeFinalCashOutSample(position4, data, 0.003);
		System.out.println("Final cash for strategy 4 is " + cash1);
		System.out.println("Final cash for strategy 4 with txn costs is " + cash2);
		

		// Strategy 5 -- dlog threshold is 0.0022
		position5 = computePositionsOutSample(dlogs, 0.0022);
		numOfTxn5 = position5[0];
		System.out.println("No.of txn for strategy 5: " + numOfTxn5);
		cash1 = computeFinalCashOutSample(position5, data, 0);
		cash2 = computeFinalCashOutSample(position5, data, 0.003);
		System.out.println("Final cash for strategy 5 is " + cash1);
		System.out.println("Final cash for strategy 5 with txn costs is " + cash2);
		
		
		// Strategy 6 -- approx Buy and Hold
		cash1 = 1000;
		cash2 = 1000;
		
		// Buys two units at the first out-of-sample price and sells them at the last.
		cash1 = cash1 - 2 * data[2002][8];
		cash1 = cash1 + 2 * data[3257][8];
		
		cash2 = cash2 - 2 * data[2002][8] - 2 * 0.003 * data[2002][8];
		cash2 = cash2 + 2 * data[3257][8] - 2 * 0.003 * data[3257][8];
		
		System.out.println("No.of txn for strategy 6: " + 4);
		System.out.println("Final cash for strategy 6 is " + cash1);
		System.out.println("Final cash for strategy 6 with txn costs is " + cash2);	
		
		
		// Strategy 7 -- 2 trading rules
		maxCash1 = 0;
		maxCash2 = 0;
		bestThreshold1 = 0;
		bestNumOfTxn = 0;
		numOfTxn = 0;
		
		
		// in sample optimization
		for (double i = 0; i <= 0.005; i = i + 0.0000001){
			// The sweep adds 0.0000001 repeatedly from 0 to 0.005, which is about 50,000 runs, so
			// the tested values drift in floating point. Only a strictly larger costed cash
			// replaces the best, so the smallest threshold wins ties. The threshold stays 0 if no
			// run ends above 0.
			position = computePositionsInSample(dlogs, i);
			numOfTxn = position[0];
			cash1 = computeFinalCashInSample(position, data, 0);
			cash2 = computeFinalCashInSample(position, data, 0.003);
			if (cash2 > maxCash2){
				maxCash1 = cash1;
				maxCash2 = cash2;
				bestThreshold1 = i;
				bestNumOfTxn = numOfTxn;
			}
		}
		
		
		
		position = computePositionsOutSample(dlogs, bestThreshold1);
		
		cash1 = computeFinalCashOutSample(position, data, 0);
		cash2 = computeFinalCashOutSample(position, data, 0.003);
			
		System.out.println("Best Threshold for strategy 7: " + bestThreshold1);
		System.out.println("No.of txn for strategy 7: " + position[0]);
		System.out.println("Final cash for strategy 7 is " + cash1);
		System.out.println("Final cash for strategy 7 with txn costs is " + cash2);
		
		
		
		// Strategy 8 -- 3 trading rules
		// 1st and foremost: in sample optimization
		maxCash1 = 0;
		maxCash2 = 0;
		bestThreshold1 = 0;
		bestThreshold2 = 0;
		bestNumOfTxn = 0;
		for (double i = 0; i <= 0.005; i = i + 0.00001){
			// j always starts just above i, so every pair has i < j. Both step by 0.00001, which
			// gives about 125,000 in-sample runs.
			for (double j = i+0.000001; j <= 0.005; j = j + 0.00001){
				tempCash1 = 1000;
				tempCash2 = 1000;
				
				numOfTxn = 0;
				position = new int[4000];
				position[0] = 0;
				position[2] = 0;
				for (int k = 3; k <= 2001; k++){
					// Slot 0 adds the absolute change in units, so going from 0 to 2 counts 2 and
					// going from 2 to 1 counts 1.
					if (dlogs[k] > j){
						position[k] = 2;
						if (position[k - 1] != 2)
							position[0] = position[0] + position[k] - position[k-1];
					}
					else if ((dlogs[k] > i) && (dlogs[k] <= j)){
						position[k] = 1;
						if (position[k - 1] != 1)
							position[0] = position[0] + Math.abs(position[k] - position[k-1]);
					}
					else if (dlogs[k] < 0){
						position[k] = 0;
						if (position[k - 1] != 0){
							position[0] = position[0] + Math.abs(position[k] - position[k-1]);
						}
					}
					else
						position[k] = position[k - 1];
					
					// Cash moves by the unit change times the day's price. The costed figure also
					// pays 0.003 of the price per unit traded, so going from 0 to 1 at a price of
					// 40 costs 40.12.
					tempCash1  = tempCash1 -(position[k] - position[k-1]) * data[k][8];
					tempCash2  = tempCash2 -(position[k] - position[k-1]) * data[k][8] - Math.abs(position[k] - position[k-1]) * 0.003 * data[k][8];
				}
				if (tempCash2 > maxCash2){
					maxCash1 = tempCash1;
					maxCash2 = tempCash2;
					bestThreshold1 = i;
					bestThreshold2 = j;
					bestNumOfTxn = position[0];
				}
			}
		}
		
		
		
		cash1 = 1000;
		cash2 = 1000;	
		numOfTxn = 0;
		position = new int[4000];
		position[0] = 0;
		position[2001] = 0;
		// Applies the chosen pair out of sample, starting flat at day 2001. Units still held at
		// day 3257 are not sold back into cash.
		for (int k = 2002; k <= 3257; k++){
			if (dlogs[k] > bestThreshold2){
				position[k] = 2;
				if (position[k - 1] != 2)
					position[0] = position[0] + position[k] - position[k-1];
			}
			else if ((dlogs[k] > bestThreshold1) && (dlogs[k] <= bestThreshold2)){
				position[k] = 1;
				if (position[k - 1] != 1)
					position[0] = position[0] + Math.abs(position[k] - position[k-1]);
			}
			else if (dlogs[k] < 0){
				position[k] = 0;
				if (position[k - 1] != 0){
					position[0] = position[0] + Math.abs(position[k] - position[k-1]);
				}
			}
			else
				position[k] = position[k - 1];
			
			cash1  = cash1 -(position[k] - position[k-1]) * data[k][8];
			cash2  = cash2 -(position[k] - position[k-1]) * data[k][8] - Math.abs(position[k] - position[k-1]) * 0.003 * data[k][8];
		}
		
		System.out.println("Best First Threshold for strategy 8: " + bestThreshold1);
		System.out.println("Best Second Threshold for strategy 8: " + bestThreshold2);
		System.out.println("No.of txn for strategy 8: " + position[0]);
		System.out.println("Final cash for strategy 8 is " + cash1);
		System.out.println("Final cash for strategy 8 with txn costs is " + cash2);
		

	}
	/**
	 * Reads into a 4000 × 9 array and skips the first line. Fields go to columns 1 onward, so a
	 * line may hold at most eight fields and the file at most 3999 lines, and every field must
	 * parse as a double. A missing file or a read error is thrown as an UncheckedIOException, so
	 * nothing is scored on a table that was not read.
	 */
	public static double[][] readFile(String fileName){
				
		double[][] data = new double[4000][9];
		try (BufferedReader br = new BufferedReader(new FileReader(fileName))){
				
		StringTokenizer st = null;
		String line;
		int lineNumber = 0;
		int tokenNumber = 0;
		
		// reading a line, skipping the header
		
		while ((line = br.readLine())!= null){
			lineNumber++;
			if (lineNumber == 1)
				continue;
			
			st = new StringTokenizer(line, ",");
			
			while(st.hasMoreTokens()){
				tokenNumber++;
				data[lineNumber][tokenNumber] = Double.parseDouble(st.nextToken());
				
			}
			// Resets the column so the next line starts again at column 1.
			tokenNumber = 0;
		}
	}
		catch(FileNotFoundException e){
			throw new UncheckedIOException(e);
		}
		
		catch (IOException e){
			throw new UncheckedIOException(e);
		}
		return data;
		}
	}
