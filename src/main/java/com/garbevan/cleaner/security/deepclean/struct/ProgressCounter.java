/*
 * Counts how many of a group's items are checked and reports the group's check state from that
 * count.
 */
package com.garbevan.cleaner.security.deepclean.struct;

public class ProgressCounter {

	public static int NOCHECK = 0;
	public static int SOMECHECK = 2;
	public static int ALLCHECK = 1;
	public ProgressCounter(int t, int d) {
		total=t;
		done=d;
	}
  public int total;
  public int done;
  public void increment(){
	  done++;
  }
  
  /**
   * The zero check comes first, so an empty group (0 of 0) reports NOCHECK, not ALLCHECK.
   */
  public int checkStatus(){
	 if (done==0) return NOCHECK;
	 else if(total==done) return ALLCHECK;
	 else return SOMECHECK;
  } 
  public void decrement(){
	  done--;
  }

}
