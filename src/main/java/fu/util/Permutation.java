package fu.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

/**
 * This class provides several methods to compute permutations of different kind.
<ul>
<li>Permutations for equal sums of N summands</li>
<li>Permutations for flexible sums of N summands</li>
<li>Permutations of a numeric list</li>
<li>Permutations of a set of elements (here numbers)</li>
<li>Calculations with permutations</li>
</ul>
*/

public class Permutation {

  /**
   Computes all permutations for a given number of summands and a given sum.
   Every summand is at least 1 and has no upper bound.
   Each summand sequence in the result (an int array) is element of the ArrayList.
   
   @param sum result of every summand sequence
   @param summands number of all summands
   @return List of summand sequences, each summand sequence having number of summands elements
           and the total sum is equal to 'sum'
   */     
	public static ArrayList<int[]> sumPermutationsNSummands(int sum, int summands) {
		// Summands run from 1 up to the whole sum. For example, sum 4 with 2 summands gives [1,3],
		// [2,2], [3,1].
		return sumPermutationsNSummands(sum, summands, 1, Integer.MAX_VALUE);
	}

  
  /**
   Computes all permutations for a given number of summands, a given sum, and 
   a minimum and a maximum value for every summand.
   Each summand sequence in the result (an int array) is element of the ArrayList.
   
   @param sum result of every summand sequence
   @param summands number of all summands
   @param minsummand minimum of every summand
   @param maxsummand maximum of every summand
   @return List of summand sequences which can be created by summands element of minsummand..maxsummand
           and each summand sequence having number of summands elements
           and the total sum is equal to 'sum'
   */     
	public static ArrayList<int[]> sumPermutationsNSummands(int sum, int summands, int minsummand, int maxsummand) {
		// The last summand takes whatever remains of sum. A count of 0 or less is handled like 1.
		// The list is empty when the remainder lies outside minsummand..maxsummand.
		if (summands <= 1) {
			ArrayList<int[]> res = new ArrayList<int[]>();
			if (sum >= minsummand && sum <= maxsummand) {
				res.add(new int[] { sum });
			}
			return res;
		}

		// Caps the first summand so that each remaining summand can still take minsummand. For
		// example, sum 5, 3 summands, min 1 gives a cap of 5-1*2 = 3.
		int max = Math.min(maxsummand, sum-minsummand*(summands-1));
		ArrayList<int[]> resall = new ArrayList<int[]>();

		for (int summand=minsummand; summand<=max; summand++) {
			// Passing the cap instead of maxsummand drops no results: with every summand at least
			// minsummand, no later summand can exceed the cap anyway.
			ArrayList<int[]> res2 = sumPermutationsNSummands(sum-summand, summands-1, minsummand, max);

			for (int[] item2 : res2) {
				// Every result is a fresh array: the current summand at index 0, followed by the
				// shorter sequence.
				int[] item = new int[summands];
				item[0] = summand;
				for (int i=1; i<item.length; i++)
					item[i] = item2[i-1];
				resall.add(item);
			}
		}
		return resall;
	}

  /**
   Computes all permutations for a given sum.
   Each summand in the result (a ArrayList) is element of the list ArrayList.
   The count of different Integer objects is exponential and extremely high.

   @param sum the sum of all summands
   @return List of all available permutations for which the sum is equal to 'sum'
   */
  public static ArrayList<ArrayList<Integer>> sumPermutations(int sum) {
    return sumPermutations(sum, Integer.MAX_VALUE);
  }

  /**
   Computes all permutations for a given sum.
   Each summand in the result (a ArrayList) is element of the list ArrayList.
   The count of different Integer objects is exponential and extremely high.

   @param sum the sum of all summands
   @param maxi maximum for every summand
   @return List of all available permutations for which the sum is equal to 'sum'
   */      
  public static ArrayList<ArrayList<Integer>> sumPermutations(int sum, int maxi) {
    // These are ordered sequences, so 1+2 and 2+1 both appear. Without a cap there are 2^(sum-1)
    // of them, and a sum of 0 or less yields an empty list.
    ArrayList<ArrayList<Integer>> allres = new ArrayList<ArrayList<Integer>>();
    for (int i=1; i<=Math.min(sum, maxi); i++) {
      int rest = sum-i;
      if (rest == 0) {
        ArrayList<Integer> res = new ArrayList<Integer>();
        res.add(i);
        allres.add(res);
      } else { // rest > 0
        ArrayList<ArrayList<Integer>> restres = sumPermutations(rest, maxi);
        for (ArrayList<Integer> item : restres) {
          // Every recursive call builds new lists, so prepending in place changes no other result.
          item.add(0, i);
          allres.add(item);
        }
      }
    }
    return allres;
  }

  /**
   Computes the number of all permutations for the sum of summands.
   This function is the related implementation to {@link #sumPermutations(int, int)}.
   
   @param sum the sum of all summands
   @param maxi maximum for every summand
   @return count of all available permutations for which the sum is equal to 'sum'
   */      
  public static int sumPermutationsCount(int sum, int maxi) {
    int count = 0;
    // Recomputes the same subproblems many times; the running time grows like the list it counts.
    // For example, sum 3 with maxi 2 counts 1+1+1, 1+2 and 2+1, giving 3.
    for (int i=1; i<=Math.min(sum, maxi); i++) {
      int rest = sum-i;
      if (rest == 0) {
        count++;
      } else { // rest > 0
        int restcount = sumPermutationsCount(rest, maxi);
        count += restcount;
      }
    }
    return count;
  }

  
  /**
   Computes all permutations for a given value system and total digit count.
   The permutations are calculated just by counting.
   The result (all permutations of one permutation ArrayList) 
   is a list with <code>base<sup>digits</sup></code> int entries.

   @param base value system as in decimal code base is 10
   @param digits digit count
   @return list of all permutations with 'digits' digits,
           where every digit has one of the values 0 .. base-1
   */
  public static int[][] permutations(int base, int digits) {
    // Rows are in counting order with index 0 as the most significant digit. For example, base 2
    // with 2 digits gives 00, 01, 10, 11. The row count is cast to int, so base^digits must fit.
    int[][] allres= new int[(int) intPower(base, digits)][digits];
    permutationsInternal(allres, base, 0, 0, digits);
    return allres;
  }

  // recursive core method for permutations
  // Examples:
  // 1 digit: <base> 1-digit permutations
  // 2 digits: <base> 1-digit permutations '0' combined with b 1-digit permuations '1' ...
  // 3 digits: <base*base> 2-digit permutatiosn '00' combined with b 1-digit permutations '0'; ...
  private static void permutationsInternal(int[][] allres, int base, int itemsptr, int axis, int digits) {
    if (digits == 1) {
      for (int r=0; r<base; r++)
        allres[itemsptr++][axis] = r;
    } else {
      // Each value r of column 'axis' owns a block of base^(digits-1) consecutive rows starting at
      // itemsptr + r*itemparts.
      int itemparts = (int)intPower(base, digits-1);
      for (int r=0; r<base; r++) {
        // The recursive call fills the columns to the right inside the block; the loop below then
        // writes r into column 'axis' across the whole block.
        permutationsInternal(allres, base, itemsptr + r*itemparts, axis+1, digits-1);
        for (int i=0; i<itemparts; i++) {
          allres[itemsptr+r*itemparts+i][axis] = r;
        }
      }
    }
  }

  
  /**
   Computes all permutations for a total digit count.
   A digit may occur in a permutations only once,
   so digit values are in the range of 1 .. digits.
   The permutations are calculated just by counting.
   The result (all permutations of one permutation ArrayList) 
   is a list with <code>digits!</code> int entries.
   
   @param digits digit count
   @return list of all permutations with 'digits' digits starting with index 0,
           where every digit has one of the values 1 .. digits
   */
  public static int[][] distinctPermutations(int digits) {
    HashSet<Integer> hs = new HashSet<Integer>();
    for (int i=1; i<=digits; i++) hs.add(i);
    // 0 digits gives factorial 1, so the result is one empty row.
    int[][] allres = new int[(int)factorial(digits)][digits];
    distinctPermutationsInternal(allres, digits, hs, 0, 0);
    return allres;
  }

  /**
   * Writes rows starting at resi from the values still left in hs, and returns how many rows it
   * wrote.
   */
  private static int distinctPermutationsInternal(int[][] allres, int digits, HashSet<Integer> hs,
                                          int resi, int digitpos) {
    // At the last position exactly one value remains, so this branch always writes a single row.
    if (digitpos+1 == digits) {
      Iterator<Integer> hsi = hs.iterator();
      allres[resi][digitpos] = hsi.next();
      return 1;
    }
    int retcount = 0;
    for (Integer hsitem : hs) {
      int r = hsitem;
      // Each branch works on its own copy. Removing from hs while iterating over it would break
      // the loop.
      HashSet<Integer> hscopy = new HashSet<Integer>(hs);
      hscopy.remove(r);
      int count = distinctPermutationsInternal(allres, digits, hscopy, resi, digitpos+1);
      // duplicate entries
      for (int i=0; i<count; i++) {
        // The recursion filled only the later positions, so r is copied into all the rows it just
        // produced.
        allres[resi+i][digitpos] = r;
      }
      resi += count;
      retcount += count;
    }
    return retcount;
  }

  /**
   Integer power function for long values.
   
   @param x base
   @param exp exponent
   @return x<sup>exp</sup>
   */
  public static long intPower(long x, int exp) {
    long res = 1;
    // Square and multiply, one bit of exp per pass. For example, 3^5 (exp 101b) gives res 3, then
    // x=81, then res 3*81 = 243. A negative exp returns 1, and overflow wraps silently.
    while (exp > 0) {
      if ((exp & 1) > 0)
        res *= x;
      exp >>= 1;
      x *= x;
    }
    return res;
  }

  /**
   Calculates the factorial of integer 'x' = x!.
   
   @param x
   @return x! = 1*2*...*x 
   */
  public static long factorial(int x) {
    long res = 1;
    // x of 1 or less returns 1. Beyond 20! the result no longer fits in a long.
    for (int i=2; i<=x; i++) {
      res *= i;
    }
    return res;
  }

  /**
   Calculates the binomial coefficient <code>(n, k) = n!/(k! * (n-k)!)</code>.
   
   @param n
   @param k
   @return (n, k) = n!/(k! * (n-k)!) 
   */
  public static long binomial(int n, int k) {
    if (k == 0) return 1;
    // Symmetry keeps the loop at most n/2 steps long.
    if (2*k > n) return binomial(n, n-k);
    long res = n-k+1;
    for (int i=2; i<=k; i++) {
      // Every step is an exact division, because the running value is a binomial coefficient times
      // i. For example, n=5, k=2: res=4, then 4*5/2 = 10. The product can overflow before the
      // result would.
      res = res * (n-k+i) / i;
    }
    return res;
  }


 
  /**
   Division of a text into groups by word seperators,
   calculate all possible sequences for two groups and several
   groups with fixed or flexible element count for each group.
   
   @param expr expression or text string
   @param groups group count
   @param mingroupsize minimnm number of words in every group
   @param maxgroupsize maximum number of words in every group
   @param separators String containing all characters which are as word seperators.
   @return list of all permutationm, each item of the arraylist item contains an array
           of all group texts, so the number of group texts to each permutation
           is the number of groups.
   */
  public static ArrayList<String[]>
    stringSplitPermutations(String expr, int groups, int mingroupsize, int maxgroupsize, String separators) {
    return stringSplitPermutations(expr, groups, mingroupsize, maxgroupsize, separators, null);
  }

  
  /**
   Division of a text into groups by word seperators,
   calculate all possible sequences for two groups and several
   groups with fixed or flexible element count for each group.
   
   @param expr expression or text string
   @param groups group count
   @param mingroupsize minimnm number of words in every group
   @param maxgroupsize maximum number of words in every group
   @param separators String containing all characters which are as word seperators.
   @param infobackbracketpos list of calculated positions for each activity on each group of all used
      activity arrays, on permutation;
      each array integer block gets 3 values: index of activity, first position, and last position.
      activity index -1 means that this group does not contain an activity.
      Each value may be -1 if a group got no activity at all.
   @return list of all permutationm, each item of the arraylist item contains an array
           of all group texts, so the number of group texts to each permutation
           is the number of groups.
   */
  public static ArrayList<String[]>
    stringSplitPermutations(String expr, int groups, int mingroupsize, int maxgroupsize, String separators,
                            ArrayList<int[]> infobackbracketpos) {
    ArrayList<String> words = new ArrayList<String>();
    // Empty tokens from adjacent separators are dropped, so only real words are counted and
    // distributed.
    for (String s : StringUtil.split(expr, separators))
      if (s.length() > 0)
        words.add(s);
    // Each entry gives the word count of every group in text order. permperms then reorders the
    // groups, using 1-based indexes.
    ArrayList<int[]> sumperms = sumPermutationsNSummands(words.size(), groups, mingroupsize, maxgroupsize);
    int[][] permperms = distinctPermutations(groups);
    ArrayList<String[]> res = new ArrayList<String[]>();
    int[] infobackbracketlocal=null, infobackbracketconv=null;
    for (int[] sumperm : sumperms) {
      for (int[] permperm : permperms) {
        // expression for current sequence to ActivityArray result
        if (infobackbracketpos != null) {
          infobackbracketlocal = new int[groups*3];
        }
        
        String[] aktres = new String[groups];
        int aktwordptr = 0;
        int nonempty = 0;
        
        for (int i=0; i<groups; i++) {
          aktres[i] = "";
          if (infobackbracketpos != null) {
            // A size of 0 occurs only when mingroupsize is 0 or less.
            if (sumperm[i] == 0) {
              infobackbracketlocal[i*3] = -1;
            } else
              infobackbracketlocal[i*3] = nonempty++;
            infobackbracketlocal[i*3+1] = aktwordptr;
          }
          
          for (int j=1; j<=sumperm[i]; j++) {
            aktres[i] += words.get(aktwordptr);
            if (j < sumperm[i])
              aktres[i] += " ";
            aktwordptr++;
          }

          if (infobackbracketpos != null) {
            infobackbracketlocal[i*3+2] = aktwordptr-1;
            // An empty group ends one word before it starts. Its start is set to -1 only when no
            // word has been consumed before it.
            if (infobackbracketlocal[i*3+2] < 0) infobackbracketlocal[i*3+1]=-1;
          }
        }
        
        // permuatation of sequences
        String[] aktres2 = new String[groups];
        if (infobackbracketpos != null) {
          infobackbracketconv = new int[groups*3];
        }
        
        for (int i=0; i<groups; i++) {
          // permperm values run 1..groups, hence the -1.
          aktres2[i] = aktres[permperm[i]-1];
          if (infobackbracketpos != null) {
            infobackbracketconv[i*3] = infobackbracketlocal[3*(permperm[i]-1)];
            infobackbracketconv[i*3+1] = infobackbracketlocal[3*(permperm[i]-1)+1];
            infobackbracketconv[i*3+2] = infobackbracketlocal[3*(permperm[i]-1)+2];
          }
        }

        // duplicate avoidance
        boolean found = false;
        // A linear scan over all results so far, so the cost grows quadratically with the result
        // count. Different size/order pairs can produce identical texts.
        for (String[] resitem : res) {
          if (Arrays.equals(resitem, aktres2)) {
            found = true;
            break;
          }
        }
        
        if (!found) {
          res.add(aktres2);
          // Added only together with its text, so entries stay index-aligned with the returned
          // list.
          if (infobackbracketpos != null) infobackbracketpos.add(infobackbracketconv);
        }
      }
    }
    return res;
  }
}
