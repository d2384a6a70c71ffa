package fu.util;

import fu.geo.GKPosition;
import fu.geo.LatLongPosition;

/** Like {@link Gauss} but with 2D position vectors given as lat/long */
public class GaussianPositionModel {
        

        public static void setSeed( long seed) {
                Gauss.setSeed( seed);
        }

	/**
	 * Calculates the probability density of the given latlon coordinates.
	 * The probability model is based on Gauss.normalDistribution2D() with
	 * sigma=sigmaX=sigmaY and rho=0.
	 * @param lat0 latitude  of the point to check, in degrees [-90 .. +90] (GPS deg)
	 * @param lon0 longitude of the point to check, in degrees [-180 .. +180] (GPS deg)
	 * @param lat  latitude  of the maximum probability density, in degrees
	 * @param lon  longitude of the maximum probability density, in degrees
	 * @param sigma standard deviation in meters (of a 2D Gaussian)
	 * @return the probability density
	 */
	public static double density( double lat0, double lon0, double lat, double lon, double sigma) {
                // The mean's projection sets the meridian strip used for both points.
                GKPosition gk = GKPosition.from( new LatLongPosition( lat, lon));
                // Projected to the same meridian so eastings are comparable when the points lie in
                // different strips.
                GKPosition gk0 = GKPosition.from( new LatLongPosition( lat0, lon0), gk.getMerid());
                // Density per square meter in projected space; sigma shares those units.
                double p = Gauss.normalDistribution2D( gk.getEasting(), gk.getNorthing(), sigma,
                                                       gk0.getEasting(), gk0.getNorthing());
                return p;
	}

        /**
         * Returns a random 2D position drawn from a 2D normal distribution around lat/lon.
         * The probability model is based on Gauss.normalDistribution2D() with
         * sigma=sigmaX=sigmaY and rho=0.
         * @param lat  GPS latitude  of the mean
         * @param lon  GPS longitude of the mean
         * @param sigma standard deviation in meters (of a 2D Gaussian)
         * @return array of random GPS position latitude, longitude, and the distance in meters
         *                from the mean.
         */
        public static double[] randomPosition( double lat, double lon, double sigma) {
                // -1 selects no distance limit.
                return randomPosition(lat, lon, sigma, -1.0);
        }

        /**
         * Returns a random 2D position drawn from a 2D normal distribution around lat/lon.
         * The probability model is based on Gauss.normalDistribution2D() with
         * sigma=sigmaX=sigmaY, rho=0, and maxDist.
         * @param lat  GPS latitude  of the mean
         * @param lon  GPS longitude of the mean
         * @param sigma standard deviation in meters (of a 2D Gaussian)
         * @param maxDist positions beyond maxDist will be rejected; a negative value means no limit
         * @return array of random GPS position latitude, longitude, and the distance in meters
         *                from the mean.
         */
        public static double[] randomPosition( double lat, double lon, double sigma, double maxDist) {
                // get the mean gk coords:
                GKPosition gk = GKPosition.from( new LatLongPosition( lat, lon));
                // p keeps the last draw, which the loop exits with.
                double[] p = null;
                double dist2 = -1;
                // Only the mean itself lies within a maxDist of 0, which no draw hits.
                if (maxDist == 0) return new double[] { lat, lon, 0 };
                // Rejection sampling: with maxDist far below sigma the loop may take many tries,
                // because most draws land outside.
                do {
                        p = Gauss.normalDistributedRandom2D(  gk.getEasting(), gk.getNorthing(), sigma, sigma);
                        dist2 = (p[0] - gk.getEasting()) * (p[0] - gk.getEasting())
                        + (p[1] - gk.getNorthing()) * (p[1] - gk.getNorthing());
                } while ( maxDist >= 0 && dist2 > maxDist * maxDist);
                // The easting carries the mean's zone in its millions digit, which toLatLong reads
                // back.
                LatLongPosition pll = GKPosition.toLatLong( new GKPosition( p[0], p[1]));
                return new double[] { pll.getLatitude(), pll.getLongitude(), Math.sqrt(dist2) };
        }
}
