/*
 * Groups 2D points into clusters described by bounding circles, and returns the groups as lists of
 * the input arrays themselves. A seed point starts a cluster. The remaining points are sorted by
 * distance to the current centre and taken in that order while their gap to the circle stays
 * within threshold; the first farther point seeds the next cluster. Centres follow the midpoint of
 * each group's bounding box. Radii are then tightened to the farthest member, and clusters whose
 * circles lie closer than threshold are merged repeatedly until no pair qualifies. The input list
 * is emptied and, when given, cent receives one circle per group.
 */
package fu.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Clustering class
 * For now a dumb clustering algorithm that always produces circular clusters.
 * The input list is modified (sorted) while clustering, leaving input list empty on output.
 * Works in 2D.
 * 
 */

public class Clustering {

	public static ArrayList<ArrayList<double[]>> cluster(ArrayList<double[]> input, ArrayList<double[]> cent, double threshold) {
		// Returns before cent is cleared, so on empty input a caller's cent list keeps its earlier
		// contents.
		if (input.size() == 0)
			return new ArrayList<ArrayList<double[]>>();

		ArrayList<ArrayList<double[]>> groups = new ArrayList<ArrayList<double[]>>();
		ArrayList<double[]> boxes = new ArrayList<double[]>();

		// Ordering by x, then y, makes the seed deterministic: the point with the smallest x, ties
		// broken by smallest y, starts the first cluster.
		Collections.sort(input, new Comparator<double[]>() {
			public int compare(final double[] d1, final double[] d2) {
				int c = Double.compare(d1[0], d2[0]);
				if (c != 0)
					return c;
				else
					return Double.compare(d1[1], d2[1]);
			}
		});

		// Each cent entry is {centreX, centreY, radius} and shares its index with groups and
		// boxes; the arrays are changed in place, so a caller-supplied list ends up with the final
		// circles.
		if (cent != null)
			cent.clear();
		else
			cent = new ArrayList<double[]>();
		ArrayList<double[]> currGroup = new ArrayList<double[]>();
		double[] currCent;
		double[] currCand;
		double[] currBox;
		double currRadius;

		currCent = new double[3];
		currCent[0] = input.get(0)[0];
		currCent[1] = input.get(0)[1];
		currCent[2] = 0;

		cent.add(currCent);
		// Boxes hold {minX, minY, maxX, maxY} of their group and drive the centre.
		currBox = new double[4];
		currBox[0] = input.get(0)[0];
		currBox[1] = input.get(0)[1];
		currBox[2] = input.get(0)[0];
		currBox[3] = input.get(0)[1];
		boxes.add(currBox);

		currGroup.add(input.get(0));
		input.remove(0);
		groups.add(currGroup);

		while (input.size() > 0) {
			// Effectively final copy so the comparator can capture the current centre; the rest
			// are re-sorted by squared distance each time a cluster starts.
			final double[] thisCent = currCent;

			Collections.sort(input, new Comparator<double[]>() {
				public int compare(final double[] d1, final double[] d2) {
					return Double.compare((d1[0] - thisCent[0]) * (d1[0] - thisCent[0]) + (d1[1] - thisCent[1]) * (d1[1] - thisCent[1]),
							(d2[0] - thisCent[0]) * (d2[0] - thisCent[0]) + (d2[1] - thisCent[1]) * (d2[1] - thisCent[1]));
				}
			});

			while (input.size() > 0) {
				currCand = input.get(0);
				input.remove(0);
				double distance = Math.sqrt((currCand[0] - currCent[0]) * (currCand[0] - currCent[0]) + (currCand[1] - currCent[1])
						* (currCand[1] - currCent[1]))
						- currCent[2];
				// The gap is distance minus radius, and a gap exactly equal to threshold still
				// joins. Example, threshold 1: seed (0,0); then (0.5,0) has gap 0.5 and joins,
				// giving centre (0.25,0) and radius 0.25; (3,0) has gap 2.75 - 0.25 = 2.5 and
				// seeds a new cluster.
				if (distance > threshold) {
					currGroup = new ArrayList<double[]>();
					currCent = new double[3];
					currCent[0] = currCand[0];
					currCent[1] = currCand[1];
					currCent[2] = 0;
					cent.add(currCent);
					currBox = new double[4];
					currBox[0] = currCand[0];
					currBox[1] = currCand[1];
					currBox[2] = currCand[0];
					currBox[3] = currCand[1];
					boxes.add(currBox);
					currGroup.add(currCand);
					groups.add(currGroup);
					// Leaves the inner loop so the outer loop re-sorts the remaining points around
					// the new seed.
					break;
				}
				currGroup.add(currCand);
				if (currCand[0] < currBox[0])
					currBox[0] = currCand[0];
				if (currCand[1] < currBox[1])
					currBox[1] = currCand[1];
				if (currCand[0] > currBox[2])
					currBox[2] = currCand[0];
				if (currCand[1] > currBox[3])
					currBox[3] = currCand[1];
				currCent[0] = 0.5 * (currBox[0] + currBox[2]);
				currCent[1] = 0.5 * (currBox[1] + currBox[3]);
				// The radius only grows here: first to half the larger box side, then to the
				// distance from the new centre to the newest point.
				currRadius = Math.max(currBox[2] - currBox[0], currBox[3] - currBox[1]) / 2;
				if (currRadius > currCent[2])
					currCent[2] = currRadius;
				currRadius = Math.sqrt((currCent[0] - currCand[0]) * (currCent[0] - currCand[0]) + (currCent[1] - currCand[1])
						* (currCent[1] - currCand[1]));
				if (currRadius > currCent[2])
					currCent[2] = currRadius;
			}
		}

		// The running radius can exceed the true spread, so each radius is reset to the exact
		// distance of the farthest member.
		for (int i = 0; i < groups.size(); i++) {
			double maxdist2 = 0, dist2;
			double[] currBoundingCircle = cent.get(i);
			for (double[] currCoord : groups.get(i)) {
				dist2 = (currCoord[0] - currBoundingCircle[0]) * (currCoord[0] - currBoundingCircle[0]) + (currCoord[1] - currBoundingCircle[1])
						* (currCoord[1] - currBoundingCircle[1]);
				if (dist2 > maxdist2)
					maxdist2 = dist2;
			}
			currBoundingCircle[2] = Math.sqrt(maxdist2);
		}

		if (groups.size() == 1)
			return groups;

		// merge clusters whose bounding circles are closer than threshold, until none are left
		double[] pivot, bc;
		boolean foundClose;
		int pi = 0, bi;
		do {
			foundClose = false;
			for (pi = 0; pi < groups.size() - 1; pi++) {
				boolean deletedBc = false;
				pivot = cent.get(pi);
				// Counting bi down keeps the still-unvisited indices valid after remove.
				for (bi = (groups.size() - 1); bi > pi; bi--) {
					bc = cent.get(bi);
					double distance = Math.sqrt((pivot[0] - bc[0]) * (pivot[0] - bc[0]) + (pivot[1] - bc[1]) * (pivot[1] - bc[1])) - pivot[2]
							- bc[2];

					// Overlapping circles give a negative gap and always merge; this test is
					// strict, unlike the join test above.
					if (distance < threshold) {

						groups.get(pi).addAll(groups.get(bi));
						currBox = boxes.get(pi);
						bc = boxes.get(bi);
						currBox[0] = Math.min(currBox[0], bc[0]);
						currBox[1] = Math.min(currBox[1], bc[1]);
						currBox[2] = Math.max(currBox[2], bc[2]);
						currBox[3] = Math.max(currBox[3], bc[3]);

						// The merged centre is the midpoint of the united box, and the radius is
						// recomputed from all members.
						pivot[0] = 0.5 * (currBox[0] + currBox[2]);
						pivot[1] = 0.5 * (currBox[1] + currBox[3]);
						double[] newBoundingCircle = pivot;
						double maxdist2 = 0, dist2;
						for (double[] currCoord : groups.get(pi)) {
							dist2 = (currCoord[0] - newBoundingCircle[0]) * (currCoord[0] - newBoundingCircle[0]) + (currCoord[1] - newBoundingCircle[1])
									* (currCoord[1] - newBoundingCircle[1]);
							if (dist2 > maxdist2)
								maxdist2 = dist2;
						}
						pivot[2] = Math.sqrt(maxdist2);

						groups.remove(bi);
						boxes.remove(bi);
						cent.remove(bi);
						foundClose = true;
						deletedBc = true;
					}
				}
				if (deletedBc) {
					// check the grown pivot again
					pi--;
				}
			}

		} while (foundClose);
		return groups;
	}


}
