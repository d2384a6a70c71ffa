package fu.util;

import java.util.Random;

/**
 * All methods share one static Random, so a seed set in setSeed affects every caller,
 * GaussianPositionModel included.
 */
public class Gauss {
        
        /** sqrt(2pi) */
        private final static double SQRT2PI = Math.sqrt(2.0 * Math.PI);
        
        /** 2pi */
        private final static double TWOPI = 2 * Math.PI;
        
        private static Random random = new Random();
        
        /** sets the random seed to enable reproducible behaviour */
        public static void setSeed( long seed) {
                // Fixing the seed repeats the same sequence only if the calls come in the same
                // order.
                random.setSeed( seed);
        }
        
        /**
         * Calculate the probability density of the 1D normal distribution:<br>
         * <code>p(x) = exp(-0.5 * ((x - mean) / stddev)**2) / ( stddev * sqrt( 2 * PI) );</code>
         */
        public static double normalDistribution( double mean, double stddev, double x) {
                // stddev must be non-zero; zero gives infinity or NaN.
                double z = (x - mean) / stddev;
                return ( 1. / (stddev * SQRT2PI) ) * Math.exp( -0.5 * z * z);
        }
        
        /**
         * Compute the probability density for 2D normal distribution:<br>
         * <code>p(x,y) = exp(-0.5/(1-rho**2) * ( ((x-mx)/sx)**2 + ((y-my)/sy)**2 - 2*rho*(x-mx)*(y-my)/sx/sy)) / (2*PI*sx*sy*sqrt(1-rho**2))</code>
         */
        public static double normalDistribution2D(double mx, double my, double sx, double sy,
                        double rho, double x, double y) {
                double dx = (x - mx) / sx, dy = (y - my) / sy;
                // |rho| must be below 1; rho = ±1 makes the density infinite or NaN.
                double onemr2 = 1. - rho*rho;
                return 1. / (TWOPI * sx * sy * Math.sqrt(onemr2))
                * Math.exp( -0.5 / onemr2 * (dx*dx + dy*dy - 2.*rho*(x-mx)*(y-my)/sx/sy));
        }
        
        /** Compute the probability density for  2D normal distribution with covariance 0. */
        public static double normalDistribution2D(double mx, double my, double sx,
                        double x, double y) {
                return normalDistribution2D( mx, my, sx, sx, 0, x, y);
        }
        
        /** Returns a random 1D vector drawn from a given 1D normal distribution. */
        public static double normalDistributedRandom( double mean, double stddev) {
                // Scales a standard normal: mean 5, stddev 2 and draw 0.5 give 6.
                return random.nextGaussian() * stddev + mean;
        }
        
        /** Returns a random 2D vector drawn from a given 2D normal distribution. */
        public static double[] normalDistributedRandom2D( double mx, double my, double sx, double sy) {
                double[] result = new double[2];
                // Axes are drawn independently, so this is the rho = 0 case.
                result[0] = normalDistributedRandom( mx, sx);
                result[1] = normalDistributedRandom( my, sy);
                return result;
        }
        
        /** Returns a random 3D vector drawn from a given 3D normal distribution. */
        public static double[] normalDistributedRandom3D( double mx, double my, double mz,
                        double sx, double sy, double sz) {
                double[] result = new double[3];
                result[0] = normalDistributedRandom( mx, sx);
                result[1] = normalDistributedRandom( my, sy);
                result[2] = normalDistributedRandom( mz, sz);
                return result;
        }
}
