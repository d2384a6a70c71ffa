package fu.geo;

import fu.obj.DDI;

import java.util.ArrayList;
import java.util.Arrays;

/**
  * This class provides distance computations and conversions
	* on/for a spherical environment with angles and trigonometry (spherical trigonometry),
	* measuring positions in degrees
	*/
public class Spherical {
  //mean radius of the earth in meters
  public static final double MEAN_EARTH_RADIUS = 6371000.785;
	
	private static final double piDiv180 = Math.PI/180.0;

	/**
	  * returns an array of 5 values: latitude [radians], longitude [radians], sine of latitude, cosine of latitude, cosine of range(radius) in radians  
		*/
  public static double[] precomputeDistanceCircle(double centerLat, double centerLon, double range) {
    double[] c = new double[5];  //lat..., lon..., sin_lat..., cos_lat..., cos_angle...
    double lat = centerLat * piDiv180;  //degrees to radians
    double lon = centerLon * piDiv180;
    c[0] = lat;
    c[1] = lon;
    c[2] = Math.sin(lat);
    c[3] = Math.cos(lat);
    // Range in meters divided by the radius gives the angle, e.g. 6371 m is about 0.001 rad.
    c[4] = Math.cos(range / MEAN_EARTH_RADIUS);
		return c;
  }
  
  private static final double epsilon_angle = 0.0000001;
  //epsilon_angle in radians
  private static final double epsilon_angleRad = epsilon_angle * piDiv180;
  
	//circle does not include exact borders
	public static boolean isInsideDistanceCircle(double[] circle, double lat, double lon) {
    //latitude and longitude in degrees
		lat *= piDiv180;  //lat in rad
    lon *= piDiv180;
		//check identical positions
		if (Math.abs(circle[0] - lat) < epsilon_angleRad && Math.abs(circle[1] - lon) < epsilon_angleRad) {
			return true;
		}
		// Inside means the cosine of the angle to the center is larger than the cosine of the
		// radius angle, i.e. the angle is smaller than range/R; points exactly on the border are
		// excluded.
		return circle[4] < circle[2] * Math.sin(lat) + Math.cos(circle[1] - lon) * circle[3] * Math.cos(lat);
  }


	//circle does not include exact borders; pos as returned by precomputeLatLon
	public static boolean isInsideDistanceCircle(double[] circle, double[] pos) {
		//check identical positions
		if (Math.abs(circle[0] - pos[0]) < epsilon_angleRad && Math.abs(circle[1] - pos[1]) < epsilon_angleRad) {
			return true;
		}
		return circle[4] < circle[2] * pos[2] + Math.cos(circle[1] - pos[1]) * circle[3] * pos[3];
  }
	
	
  /**
  * returns lat2 for pos1 and dist, taking earth's curvature into account
	* (using mean earth radius)
	*/
  public static double latitudeNorthOf(double lat1, double distance) {  //meters
    return lat1 + distance / MEAN_EARTH_RADIUS / piDiv180;
  }

	/**
	  * longitude is ignored
	  */
  public static double latitudeNorthOf(double lat, double lon, double distance) {  //meters
    return lat + distance / MEAN_EARTH_RADIUS / piDiv180;
  }

  /**
	  * returns the latitude difference for distance, in any latitude
		*/
  public static double latitudeDegrees(double meters) {
    return meters / MEAN_EARTH_RADIUS / piDiv180;
  }
	
	
  public static double longitudeEastOf(double lat1, double lon1, double distance) {  //meters
    // Meters per degree of longitude at this latitude, measured as the great circle between
    // longitudes 0 and 1; shrinks toward the poles and is zero at exactly ±90, giving infinity.
    return lon1 + distance / greatCircleMeters(lat1, 0, lat1, 1);
  }
	
	
	public static double metersPerDegAtLatitude(double lat) {
		return greatCircleMeters(lat, 0, lat, 1);
	}


  /**
  * longitude difference for meters at the given latitude
	*/
  public static double longitudeDegrees(double lat, double meters) {
    return meters / metersPerDegAtLatitude(lat);
  }

  /**
	  * extend a lat/lon mbr by meters
		* uses different longitude deg values on different lats
		*/
  public static double[] extendMBR(double[] square, double meter) {
		double latDeg = Spherical.latitudeDegrees(meter);
    // The larger longitude extension of the two latitude bounds is used so the box covers the
    // whole range.
    double lonDeg = Math.max(Spherical.longitudeDegrees(square[0], meter), Spherical.longitudeDegrees(square[1], meter));
    return new double[] {
      square[0] - latDeg, square[1] + latDeg,   //lat from, to
      square[2] - lonDeg, square[3] + lonDeg  //lon from, to
    };
  }
	

	//returns northern lat, eastern lon, southern lat, western lon of a box around the center
  private static  double[] mbrMeters(double centerLat, double centerLon, double meters) {
    double northernLat = Spherical.latitudeNorthOf(centerLat, centerLon, meters);
    double easternLon = Spherical.longitudeEastOf(centerLat, centerLon, meters);
    return new double[] {
      northernLat, easternLon,
      2 * centerLat - northernLat, 2 * centerLon - easternLon  //reversed
    };
  }
	
	
	/**
	  * returns a pos on the connection between pos1 and pos2 in given meters,
		* interpolated linearly in degrees
		*/
	public static double[] moveMeters(double lat1, double lon1, double lat2, double lon2, double meters) {
		//fraction along line
    double perc = (meters / MEAN_EARTH_RADIUS) / greatCircleAngle(lat1, lon1, lat2, lon2);
    return new double[] {
      lat1 + (lat2 - lat1) * perc,
      lon1 + (lon2 - lon1) * perc
    };
	}

  /**
	  * caches sine and cosine of the last lat1 and lat2 used in greatCircleAngleCached
		*/
	private static double cachedLat1 = Double.NaN;
	private static double cachedLat2 = Double.NaN;
	private static double cachedSinLat1 = Double.NaN;
	private static double cachedCosLat1 = Double.NaN;
	private static double cachedSinLat2 = Double.NaN;
	private static double cachedCosLat2 = Double.NaN;

  /**
	  * angle (radians, not meters) by spherical law of cosines,
		* reusing sine and cosine of lat1 and lat2 if unchanged since the last call
		*/
  public static double greatCircleAngleCached(double lat1, double lon1, double lat2, double lon2) {
    lon1 *= piDiv180;
    lon2 *= piDiv180;
    // The cache keys on the degree values before conversion; the fields are static and
    // unsynchronized, so concurrent callers can mix sine and cosine of different latitudes.
    if (lat1 != cachedLat1) {
			cachedLat1 = lat1;
      lat1 *= piDiv180;
			cachedSinLat1 = Math.sin(lat1);
			cachedCosLat1 = Math.cos(lat1);
    }
    if (lat2 != cachedLat2) {
			cachedLat2 = lat2;
      lat2 *= piDiv180;
			cachedSinLat2 = Math.sin(lat2);
			cachedCosLat2 = Math.cos(lat2);
    }
    double angle = Math.acos(cachedSinLat1 * cachedSinLat2 +
                             Math.cos(lon1 - lon2) * cachedCosLat1 * cachedCosLat2);
    
    // acos returns NaN for arguments just above 1 caused by rounding near identical positions, so
    // NaN is mapped to a zero angle.
    if (Double.isNaN(angle)) {
      //rounding may push the acos argument out of [-1, 1]
      return 0;
    }
    return angle;
  }

  /**
  * angle (radians, not meters) by spherical law of cosines
	*/
  public static double greatCircleAngle(double lat1, double lon1, double lat2, double lon2) {
    //latitude and longitude in degrees
    lat1 *= piDiv180;  //lat, lon in rad
    lon1 *= piDiv180;
    lat2 *= piDiv180;
    lon2 *= piDiv180;
    
    double angle = Math.acos(Math.sin(lat1) * Math.sin(lat2) +  
                             Math.cos(lon1 - lon2) * Math.cos(lat1) * Math.cos(lat2));

    if (Double.isNaN(angle)) {
      //rounding may push the acos argument out of [-1, 1]
      return 0;
    }
    return angle;
  }
	
	
  //returns lat/lon in rad; sine and cosine of lat
	public static double[] precomputeLatLon(double latDeg, double lon) {
		double[] x = new double[4];
		double lat = latDeg * piDiv180;
		x[0] = lat;
		x[1] = lon * piDiv180;
    x[2] = Math.sin(lat);
    x[3] = Math.cos(lat);
		return x;
	}

  /**
	  * great circle angle for positions returned by precomputeLatLon
	  */
  private static double greatCircleAnglePrecomputed(double[] x1, double[] x2) {
      double angle = Math.acos(x1[2] * x2[2] + Math.cos(x1[1] - x2[1]) * x1[3] * x2[3]);
      if (Double.isNaN(angle)) {
        //rounding may push the acos argument out of [-1, 1]
        return 0;
      }
      return angle;
		}

  public static double greatCircleMetersPrecomputed(double[] x1, double[] x2) {
      double angle = Math.acos(x1[2] * x2[2] + Math.cos(x1[1] - x2[1]) * x1[3] * x2[3]);
      if (Double.isNaN(angle)) {
        //rounding may push the acos argument out of [-1, 1]
        return 0;
      }
      return MEAN_EARTH_RADIUS * angle;
		}
	
	/**
	  * great circle angle converted to meters
		*/
	public static double greatCircleMeters(double x1, double x2, double x3, double x4) {
			return MEAN_EARTH_RADIUS * greatCircleAngle(x1, x2, x3, x4);
	}
	
  public static double greatCircleMetersCached(double x1, double x2, double x3, double x4) {
    return MEAN_EARTH_RADIUS * greatCircleAngleCached(x1, x2, x3, x4);
  }

  //angle in degrees between vector pos1-pos2 and vector pos1-pos3, either direction
  public static double surfaceAngle(double lat1, double lon1, double lat2, double lon2, double lat3, double lon3) {  //angle on the surface
    double angle12 = greatCircleAngle(lat1, lon1, lat2, lon2);
		double angle13 = greatCircleAngle(lat1, lon1, lat3, lon3);
    // Spherical law of cosines solved for the angle at pos1; sides are angles in radians.
    double ca = (Math.cos(greatCircleAngle(lat2, lon2, lat3, lon3)) - Math.cos(angle12) * Math.cos(angle13)) /
														( Math.sin(angle12) * Math.sin(angle13)); 
    // Clamping keeps acos from returning NaN when rounding pushes the value slightly past ±1.
    if (ca > 1.0) {
	    ca = 1.0;  //NaN fix
    }
    if (ca < -1.0) {
	    ca = -1.0;
    }
    double angle = Math.acos(ca);
    return angle / piDiv180;
  }
	
	
	/**
	  * angle between vector pos1-pos2 and vector pos1-pos3 around pos1 (-180 to +180 degrees)
		* by vector product orientation
		*/
  public static double signedSurfaceAngle(double lat1, double lon1, double lat2, double lon2, double lat3, double lon3) {  //angle on the surface with sign
		double[] cart2 = latLongToCartesian(lat2, lon2);
		double[] cart3 = latLongToCartesian(lat3, lon3);
		double[] cart1 = latLongToCartesian(lat1, lon1);
		double[] product = vectorProduct(cart2, cart3);
    int sign = 1;
		//orientation by scalar product of the plane normal with pos1
		if (product[0] * cart1[0] + product[1] * cart1[1] + product[2] * cart1[2] > 0) {
			sign = -1;
		}
		return sign * surfaceAngle(lat1, lon1, lat2, lon2, lat3, lon3);
  }
	
	
	/**
	  * azimuthal angle relative to north
		*/
  public static double northAngle(double lat, double lon, double latAt, double lonAt) {
    // Uses the north pole as the reference point, so the result is the signed angle from north
    // toward latAt/lonAt.
    return signedSurfaceAngle(lat, lon, 90.0, 0.0, latAt, lonAt);
  }


  /**
  * Area of spherical triangle on surface in square meters
	* formula of L'Huilier
	*/
  public static double sphericTriangleArea(double lat1, double lon1, double lat2, double lon2, double lat3, double lon3) {  //spherical triangle area
    double angle12 = greatCircleAngle(lat1, lon1, lat2, lon2);
    double angle13 = greatCircleAngle(lat1, lon1, lat3, lon3);
    double angle23 = greatCircleAngle(lat2, lon2, lat3, lon3);
    double halfPerimeter = (angle12 + angle13 + angle23) / 2.0;    
    // L'Huilier's theorem gives the spherical excess in steradians, multiplied below by the
    // squared radius.
    double newArea = 4.0 * Math.atan(Math.sqrt(Math.tan(halfPerimeter / 2.0) *
                      Math.tan((halfPerimeter - angle12) / 2.0) *
                      Math.tan((halfPerimeter - angle13) / 2.0) *
                      Math.tan((halfPerimeter - angle23) / 2.0)));
    // NaN from a negative product under the root, e.g. for degenerate triangles, counts as zero
    // area.
    if (Double.isNaN(newArea)) {
      newArea = 0.0;
    }
    //squared mean earth radius
    return MEAN_EARTH_RADIUS * MEAN_EARTH_RADIUS * newArea;
  }


  //surface area in square meters (see triangle)
  public static double sphericQuadrangleArea(double lat1, double lon1, double lat2, double lon2, double lat3, double lon3, double lat4, double lon4) {
    //divide into two triangles both ways, take the splitting with smaller area
		return Math.min(sphericTriangleArea(lat1, lon1, lat2, lon2, lat3, lon3) +  
                    sphericTriangleArea(lat1, lon1, lat3, lon3, lat4, lon4),
                    sphericTriangleArea(lat2, lon2, lat3, lon3, lat4, lon4) +
                    sphericTriangleArea(lat2, lon2, lat4, lon4, lat1, lon1));
  }


  /**
	  * Area of (not closed) spherical polygon on surface
		* closes contour itself
		*/
  public static double sphericPolygonArea(double[] lats, double[] lons) {
		double centerLat = 0;
		double centerLon = 0;
		//set center point in the middle of polygon
		for (int i = 0; i < lats.length; i++) {
			centerLat += lats[i];
			centerLon += lons[i];
		}
		// The center is the plain mean of degrees, so polygons crossing the ±180 meridian get a
		// wrong center; an empty array gives NaN.
		centerLat = centerLat / lats.length;
		centerLon = centerLon / lats.length;
		double area = 0.0;
    for (int i = 0; i < lats.length; i++) {
			double lat1 = lats[i];
			double lon1 = lons[i];
			double lat2 = lats[(i + 1) % lats.length];
			double lon2 = lons[(i + 1) % lats.length];
			double newArea = sphericTriangleArea(lat1, lon1, lat2, lon2, centerLat, centerLon);
			//orientation of triangle by 2D Euclidean area formula
			if ((lat1 - lat2) * (centerLon - lon2) - (centerLat - lat2) * (lon1 - lon2) > 0) {
				newArea = -newArea;
			}
      area += newArea;
    }
    return Math.abs(area);
  }
	

	/**
	  * cartesian coordinates (meters) of a lat/lon position in degrees
		*/
  public static double[] latLongToCartesian(double lat, double lon) {
    lat = lat * piDiv180;
    lon = lon * piDiv180;
    
    double[] pos = new double[3];
    pos[0] = MEAN_EARTH_RADIUS * Math.cos(lat) * Math.cos(lon);
    pos[1] = MEAN_EARTH_RADIUS * Math.cos(lat) * Math.sin(lon);
    pos[2] = MEAN_EARTH_RADIUS * Math.sin(lat);
    
    return pos;
  }

  /**
	  * lat/lon in degrees of a cartesian position on the sphere surface
		*/
  public static double[] cartesianToLatLong(double pos0, double pos1, double pos2) {
		double[] latLon = new double[2];
		// Assumes the point lies on the sphere of the mean radius; an off-sphere point can make
		// asin NaN.
		latLon[0] = Math.asin(pos2 / MEAN_EARTH_RADIUS) / piDiv180;
		latLon[1] = Math.atan2(pos1, pos0) / piDiv180;
		return latLon;
	}

	
  /**
  * closest position on the great circle through pos3 and pos4 to pos2
	* returns: lat, lon, distance, fraction along segment pos3-pos4, segment length
	* if cutToSegment, positions beyond the segment are cut to its end points
	*/
	public static double[] metersToGreatCircle(double lat2, double lon2, double lat3, double lon3, double lat4, double lon4, boolean cutToSegment) {
			return metersToGreatCircleCart(lat2, lon2, lat3, lon3, lat4, lon4, 
																		 latLongToCartesian(lat2, lon2), latLongToCartesian(lat3, lon3), latLongToCartesian(lat4, lon4),
																		 precomputeLatLon(lat2, lon2), precomputeLatLon(lat3, lon3), precomputeLatLon(lat4, lon4),
																		 cutToSegment);
	}


  /**
	  * projection base with precomputed cartesian and lat/lon values
		*/
	private static double[] metersToGreatCircleCart(double lat2, double lon2, double lat3, double lon3, double lat4, double lon4, 
																									double[] c2, double[] c3, double[] c4,
																		              double[] x2, double[] x3, double[] x4, boolean cutToSegment) {
																									
		//vector product perp to plane
		double[] p = vectorProduct(c3, c4);
		
		//vector product perp. to c2 on plane
		double[] x = vectorProduct(p, vectorProduct(c2, p));
		
		//project onto sphere surface
		normalizeTo(x, MEAN_EARTH_RADIUS);
		
		//closest point
		double[] latlon = cartesianToLatLong(x[0], x[1], x[2]);
		
		double[] xx = precomputeLatLon(latlon[0], latlon[1]);
		double segmentLength = greatCircleAnglePrecomputed(x3, x4) * MEAN_EARTH_RADIUS;
		double dist23 = greatCircleAnglePrecomputed(x3, xx) * MEAN_EARTH_RADIUS;  //dist position 3 and closest point
		double dist24 = greatCircleAnglePrecomputed(xx, x4) * MEAN_EARTH_RADIUS;  //dist closest point and position 4
		double offset;  //fraction along segment
		// The projection lies on the full great circle; being farther from pos3 than the segment
		// is long, and farther from pos3 than from pos4, means it lies past pos4.
		if (dist23 > segmentLength && dist23 > dist24) {
			//beyond position 4
			if (cutToSegment) {
				offset = 1.0;
				latlon[0] = lat4;
				latlon[1] = lon4;
				xx = precomputeLatLon(lat4, lon4);
			} else {
				// A segment shorter than 1e-10 meters gives no usable fraction; callers catch this
				// exception and fall back to the segment center.
				if (Double.isNaN(dist23) || Double.isNaN(segmentLength) || segmentLength < 0.0000000001) {
					throw new IllegalArgumentException("Cannot compute distance " + lat2 + "/" + lon2 + " to great circle " + lat3 + "/" + lon3 + 
																						 "..." + lat4 + "/" + lon4);
				}
				offset = dist23 / segmentLength;
			}
		} else if (dist24 > segmentLength && dist24 > dist23) {
			//before position 3
			if (cutToSegment) {
				offset = 0.0;
				latlon[0] = lat3;
				latlon[1] = lon3;
				xx = precomputeLatLon(lat3, lon3);
			} else {
				if (Double.isNaN(dist24) || Double.isNaN(segmentLength) || segmentLength < 0.0000000001) {
					throw new IllegalArgumentException("Cannot compute distance " + lat2 + "/" + lon2 + " to great circle " + lat3 + "/" + lon3 + 
																						 "..." + lat4 + "/" + lon4);
				}
				// Measured from pos4 backwards, so the fraction comes out below zero before pos3,
				// e.g. dist24 = 150 on a 100 m segment gives offset -0.5.
				offset = 1 - (dist24 / segmentLength);
			}
		} else {
			//case inside
			if (Double.isNaN(dist23) || Double.isNaN(segmentLength) || segmentLength < 0.0000000001) {
				throw new IllegalArgumentException("Cannot compute distance " + lat2 + "/" + lon2 + " to great circle " + lat3 + "/" + lon3 + 
																					 "..." + lat4 + "/" + lon4);
			}
			offset = dist23 / segmentLength;
		}
		// NaN appears when pos2 lies on the plane normal or pos3 and pos4 coincide or are
		// antipodal, so the cross products vanish and normalizing divides by zero.
		if (Double.isNaN(latlon[0]) || Double.isNaN(latlon[1])) {
			throw new IllegalArgumentException("Cannot compute nearest point " + lat2 + "/" + lon2 + " to great circle " + lat3 + "/" + lon3 + 
																				 "..." + lat4 + "/" + lon4);
		}
		double distance = greatCircleMetersPrecomputed(x2, xx);
    return new double[] {
      latlon[0], latlon[1],  //gc pos
      distance, offset, segmentLength
    };
  }

  /**
	  * vector product of two vectors
		*/
  public static double[] vectorProduct(double[] a, double[] b) {
    double[] p = new double[3];
    p[0] = a[1] * b[2] - a[2] * b[1];
    p[1] = a[2] * b[0] - a[0] * b[2];
    p[2] = a[0] * b[1] - a[1] * b[0];
    return p;
  }
	
	
	/**
	  * vector product of two lat/lon positions, computed to avoid cancellation for close points
		*/
  public static double[] vectorProductRobust(double lat1, double lon1, double lat2, double lon2) {
		lat1 *= piDiv180;
		lat2 *= piDiv180;
		lon1 *= piDiv180;
		lon2 *= piDiv180;
		double[] v = new double[3];
		v[0] = Math.sin(lat1 - lat2) * Math.sin((lon1 + lon2) / 2) * Math.cos((lon1 - lon2) / 2) - 
						Math.sin(lat1 + lat2) * Math.cos((lon1 + lon2) / 2) * Math.sin((lon1 - lon2) / 2);
		v[1] = -(Math.sin(lat1 - lat2) * Math.cos((lon1 + lon2) / 2) * Math.cos((lon1 - lon2) / 2) +
						 Math.sin(lat1 + lat2) * Math.sin((lon1 + lon2) / 2) * Math.sin((lon1 - lon2) / 2));
		v[2] = Math.cos(lat1) * Math.cos(lat2) * Math.sin(lon1 - lon2);
    return v;
	}
	
	
/**
  * normalize a vector to a length
	*/
   public static void normalizeTo(double[] vektor, double lenTo) {
		 double lenFrom = Math.sqrt(vektor[0] *
															 vektor[0] +
															 vektor[1] *
															 vektor[1] +
															 vektor[2] *
															 vektor[2]);
		 vektor[0] *= lenTo / lenFrom;
		 vektor[1] *= lenTo / lenFrom;
		 vektor[2] *= lenTo / lenFrom;
	 }


  /**
	  * see metersToLineStringPrecomputed
		*/
	public static double[] metersToLineString(double lat1, double lon1, double[] latPoly, double[] lonPoly) {
		return metersToLineStringPrecomputed(lat1, lon1, precomputeMetersToLineString(latPoly, lonPoly));
	}

  /**
	  * see metersToLineStringPrecomputed, using positions fromPosNr to toPosNr (either direction)
		*/
	public static double[] metersToLineString(double lat1, double lon1, double[] latPoly, double[] lonPoly, int fromPosNr, int toPosNr) {
		return metersToLineStringPrecomputed(lat1, lon1, precomputeMetersToLineString(latPoly, lonPoly, fromPosNr, toPosNr));
	}


	public static double[][] precomputeMetersToLineString(double[] latPoly, double[] lonPoly) {
		return precomputeMetersToLineString(latPoly, lonPoly, 0, latPoly.length - 1);
	}
	
	/**
	  * precompute parameters for metersToLineStringPrecomputed
		* rrs[0] = lats
		* rrs[1] = lons
		* rrs[2 + n] = cartesian coordinates of position n
		* rrs[2 + count + n] = precomputed lat/lon of position n
		*/
	public static double[][] precomputeMetersToLineString(double[] latPoly, double[] lonPoly, int fromPosNr, int toPosNr) {
		if (fromPosNr == toPosNr) {
			throw new IllegalArgumentException("fromPosNr==toPosNr==" + fromPosNr);
		}
		int incr = 1;
		//number of positions
		int posCount;
		if (fromPosNr > toPosNr) {
			incr = -1;
			// Counts both ends, e.g. fromPosNr 5 and toPosNr 2 give 4 positions walked in reverse.
			posCount = 1 + fromPosNr - toPosNr;
		} else {
			posCount = 1 + toPosNr - fromPosNr;
		}
		// Two arrays for lats and lons, then one cartesian and one precomputed entry per position.
		double[][] rrs = new double[2 + 2 * posCount][];
		rrs[0] = new double[posCount];
		rrs[1] = new double[posCount];
		for (int a = 0; a < posCount; a++) {
			//direction
			int sc = fromPosNr + (a * incr);
			double lat = latPoly[sc];
			double lon = lonPoly[sc];
			rrs[0][a] = lat;
			rrs[1][a] = lon;
			rrs[a + 2] = latLongToCartesian(lat, lon);
			rrs[posCount + a + 2] = precomputeLatLon(lat, lon);
		}
		return rrs;
	}

  /**
	  * returns: closest lat, lon, dist, relative offset of the closest point on the whole line string,
		* segment number, fraction within that segment, total length in meters
		*/
	public static double[] metersToLineStringPrecomputed(double lat1, double lon1, double[][] rrs) {
		double latPolyNr = -1;  //lat and lon of shortest distance
		double lonPolyNr = -1;
		// Start value of 1e10 meters exceeds any distance on the sphere, so the first segment
		// always sets the result.
		double distPolyNr = 10000000000.0;  //shortest distance
		double offsetPolyNr = 0.0;  //meters along the line string up to the closest point
		double segmentLengths = 0.0;  //total meters of the line string
		int segmentPolyNr = -1;
		double segmentDistPerc = -1;
  
		double[] latPoly = rrs[0];
		double[] lonPoly = rrs[1];
		int posCount = latPoly.length;
		double[] cart1 = latLongToCartesian(lat1, lon1);
		double[] x1 = precomputeLatLon(lat1, lon1);
    for (int segmentNr = 0; segmentNr < posCount - 1; segmentNr++) {
      double latPolyFrom = latPoly[segmentNr];
      double lonPolyFrom = lonPoly[segmentNr];
      double latPolyTo = latPoly[segmentNr + 1];
      double lonPolyTo = lonPoly[segmentNr + 1];
			//lat, lon, dist, fraction, segmentLength
			double[] result;
			// Segments too short for a projection throw; their center stands in with fraction 0.5.
			try {
				result = metersToGreatCircleCart(lat1, lon1, latPolyFrom, lonPolyFrom, latPolyTo, lonPolyTo, 
																		 cart1, rrs[segmentNr + 2], rrs[segmentNr + 3],
																		 x1, rrs[segmentNr + 2 + posCount], rrs[segmentNr + 3 + posCount], true);
			} catch (IllegalArgumentException e) {
				//segment too short: use its center
				double latCenter = (latPolyFrom + latPolyTo) / 2;
				double lonCenter = (lonPolyFrom + lonPolyTo) / 2;
				double distCenter = greatCircleMeters(lat1, lon1, latCenter, lonCenter);
				double lengthCenter = greatCircleMetersPrecomputed(rrs[segmentNr + 2 + posCount], rrs[segmentNr + 3 + posCount]);
				result = new double[] {latCenter, lonCenter,  //center point of small way
                               distCenter,
                               0.5,  //center position
                               lengthCenter};  //total meters
			}
      double distAt = result[2];
      if (distAt < distPolyNr) {
				distPolyNr = distAt;
				latPolyNr = result[0];
				lonPolyNr = result[1];
				// Meters along the whole line string up to the closest point: all earlier segment
				// lengths plus this segment's length times the fraction.
				offsetPolyNr = segmentLengths + result[4] * result[3];
				segmentPolyNr = segmentNr;
				segmentDistPerc = result[3];
			}
			//total length
			segmentLengths += result[4];
    }	
		return new double[] {
        latPolyNr, lonPolyNr,  //gc pos
				distPolyNr, 
        offsetPolyNr / segmentLengths,
        segmentPolyNr, segmentDistPerc,
        segmentLengths
    };
	}


 public static double lineStringLength(double[] lats, double[] lons) {
   double distance = 0;
   double currentLat = lats[0];
   double currentLon = lons[0];
   for (int i = 0; i < lats.length - 1; i++) {
     double newLat = lats[i + 1];
     double newLon = lons[i + 1];
     distance += greatCircleMeters(currentLat, currentLon, newLat, newLon);
     currentLat = newLat;
     currentLon = newLon;
   }
   return distance;
 }
	
 public static double[][] cutOutLineStringByMeters(double[] lats, double[] lons, double fromMeters, double toMeters) {
	 if (fromMeters >= toMeters) {
		 throw new IllegalArgumentException("Cannot cut out if fromMeters in front of toMeters (" + fromMeters + ">=" + toMeters + ")");
	 }
	 double[] points1 = projectMetersToLineString(lats, lons, fromMeters, true);
	 double[] points2 = projectMetersToLineString(lats, lons, toMeters, true);
	 int offset1 = (int) points1[2];
	 int offset2 = (int) points2[2];
	 //skip original positions that coincide with the cut positions
	 if (Math.abs(points1[0] - lats[offset1 + 1]) < epsilon_angle && Math.abs(points1[1] - lons[offset1 + 1]) < epsilon_angle) {
		offset1++;
	 }
	 if (Math.abs(points2[0] - lats[offset2]) < epsilon_angle && Math.abs(points2[1] - lons[offset2]) < epsilon_angle) {
	 	offset2--;
	 }
	 int newPoints = (offset2 - offset1) + 2;
	 // At least the two cut positions are always returned.
	 if (newPoints < 2) {
		 newPoints = 2;
	 }
	 double[][] newLats = new double[2][newPoints];
	 //fromPoint
	 newLats[0][0] = points1[0];
	 newLats[1][0] = points1[1];
	 //toPoint
	 newLats[0][newPoints - 1] = points2[0];
	 newLats[1][newPoints - 1] = points2[1];
	 //copy rest from original line
	 for (int a = 1; a < newPoints - 1; a++) {
		newLats[0][a] = lats[a + offset1];
		newLats[1][a] = lons[a + offset1];
	 }
	 return newLats;
 }
	
	/**
	  * position at meters along the line string: lat, lon, segment number
		*/
	public static double[] projectMetersToLineString(double[] lats, double[] lons, double meters, boolean splitToShape) {
		if (meters < 0) {
			if (splitToShape) {
				return new double[] {lats[0], lons[0], 0};
			} else {
				return null;
			}
		}
		double distance = 0;
		double oldLat = lats[0];
	  double oldLon = lons[0];
		for (int pos = 0; pos < lats.length - 1; pos++) {
			double newLat = lats[pos + 1];
	    double newLon = lons[pos + 1];
			double newDistance = greatCircleMeters(oldLat, oldLon, newLat, newLon);
			// Zero-length segments are skipped so the fraction never divides by zero.
			if (newDistance > 0) {
				if (distance + newDistance >= meters) {
					double perc = (meters - distance) / newDistance;
					double latAt = oldLat + (newLat - oldLat) * perc;
				  double lonAt = oldLon + (newLon - oldLon) * perc;
					return new double[] {latAt, lonAt, pos};
				}
			}
			distance += newDistance;
			oldLat = newLat;
			oldLon = newLon;
		}
		if (splitToShape) {
			// Past the end the third value is the last segment number.
			return new double[] {oldLat, oldLon, lats.length - 2};
		} else {
			//meters beyond the line string
			return null;
		}
	}


	public static double[] projectPortionToLineString(double[] lats, double[] lons, double portion, boolean splitToShape) {
		return projectMetersToLineString(lats, lons, portion * lineStringLength(lats, lons), splitToShape);
	}
	
	
	/**
	  * intersects the segment pos1-pos2 with the circle of dist meters around pos3
		* returns: segment length, offset of closest point, its distance, its lat, lon
		* and, if the circle is reached, offsets of entering and leaving the circle
		*/
	public static double[] intersectLineWithCircle(double lat1, double lon1, double lat2, double lon2, double lat3, double lon3, double dist, boolean splitToSegment) {
		return intersectLineWithCircleCart(lat1, lon1, lat2, lon2, lat3, lon3, latLongToCartesian(lat1, lon1), latLongToCartesian(lat2, lon2), latLongToCartesian(lat3, lon3), 
																			 precomputeLatLon(lat1, lon1), precomputeLatLon(lat2, lon2), precomputeLatLon(lat3, lon3),
																			dist, splitToSegment);
	}


	private static double[] intersectLineWithCircleCart(double lat1, double lon1, double lat2, double lon2, double lat3, double lon3, 
																												double[] cart1, double[] cart2, double[] cart3,
																												double[] lambdaPhi1, double[] lambdaPhi2, double[] lambdaPhi3,
																												double dist, boolean splitToSegment) {
		double[] projection = null;
		try {
			projection = metersToGreatCircleCart(lat3, lon3, lat1, lon1, lat2, lon2, cart3, cart1, cart2, lambdaPhi3, lambdaPhi1, lambdaPhi2, false);
		} catch (IllegalArgumentException e) {
			// With splitToSegment the degenerate segment is treated as a point at its center; 7
			// values mean the center is within dist, covering the whole segment.
			if (!splitToSegment) {
				throw new IllegalArgumentException("intersectLineWithCircle takes two" +
																					 " line positions " + lat1 + "/" + lon1 + " and " + lat2 + "/" + lon2 + 
																					 " that are too close and cutToLine==false");
			}
			//segment too short: use its center
			double latCenter = (lat1 + lat2) / 2;
			double lonCenter = (lon1 + lon2) / 2;
			double distCenter = greatCircleMeters(lat3, lon3, latCenter, lonCenter);
			double lengthCenter = greatCircleMetersPrecomputed(lambdaPhi1, lambdaPhi2);
			if (distCenter <= dist) {
				return new double[] {lengthCenter,
														 0.5 * lengthCenter,  //center position
                             distCenter,
														 latCenter, lonCenter, 0, lengthCenter};
			} else {
				return new double[] {lengthCenter,
														 0.5 * lengthCenter,  //center position
                             distCenter,
														 latCenter, lonCenter};
			}
		}
		double distMeters = projection[2];
		boolean hasIntersection = (distMeters <= dist);
		double[] result = new double[hasIntersection ? 7 : 5];
		// Signed meters from pos1 to the closest point; negative or beyond the segment length when
		// the projection falls outside the segment, because metersToGreatCircleCart is called
		// without clamping.
		double metersToClosest = projection[4] * projection[3];  //meters from pos1 to closest point
		result[0] = projection[4];
		result[1] = metersToClosest;
		result[2] = distMeters;
		result[3] = projection[0];
		result[4] = projection[1];
		if (splitToSegment) {
			//closest point before pos1
			if (result[1] < 0) {
				result[1] = 0;
				result[2] = greatCircleMetersPrecomputed(lambdaPhi3, lambdaPhi1);
				result[3] = lat1;
				result[4] = lon1;
			} else if (result[1] > projection[4]) {
				//closest point behind pos2
				result[1] = projection[4];
				result[2] = greatCircleMetersPrecomputed(lambdaPhi3, lambdaPhi2);
				result[3] = lat2;
				result[4] = lon2;
			}
			
		} 
		if (hasIntersection) {
			//line crosses circle border
  		double distToCollision = Math.sqrt(dist * dist - distMeters * distMeters);
			result[5] = metersToClosest - distToCollision;
			result[6] = metersToClosest + distToCollision;
			if (splitToSegment) {
				//outside
				if (result[6] < 0) {
					return new double[] {result[0], result[1], result[2], result[3], result[4]};
				}
				if (result[5] > projection[4]) {
					return new double[] {result[0], result[1], result[2], result[3], result[4]};
				}
				//cut to segment
				if (result[5] < 0) {
					result[5] = 0;
				}
				if (result[6] > projection[4]) {
					result[6] = projection[4];
				}
			}
		}
		return result;
	}


  /**
	  * great circle meters between each node and its next node
		*/
	public static double[] segmentMeters(double[] lats, double[] lons) {
		// An array of n positions gives n-1 segment lengths; an empty array throws.
		double[] lengths = new double[lats.length - 1];
		double[] previous = precomputeLatLon(lats[0], lons[0]);
		for (int i = 0; i < lengths.length; i++) {
			double[] next = precomputeLatLon(lats[i + 1], lons[i + 1]);
			lengths[i] = greatCircleMetersPrecomputed(previous, next);
			previous = next;
		}
		return lengths;
	}
	

	/**
	  * precompute parameters for intersectLineStringWithCircle
		* precomputed[0] = lats
		* precomputed[1] = lons
		* precomputed[2] = segment lengths
		* precomputed[3 + n] = cartesian coordinates of node n
		* precomputed[3 + nodeCount + n] = precomputed lat/lon of node n
		*/
	public static double[][] precomputeIntersectLineStringWithCircle(double[] latPoly, double[] lonPoly) {
		int nodeCount = latPoly.length;
		double[][] precomputed = new double[3 + nodeCount * 2][];
		precomputed[0] = latPoly;
		precomputed[1] = lonPoly;
		//great circle lengths between each node in meters
		precomputed[2] = new double[nodeCount - 1];
		for (int i = 0; i < nodeCount; i++) {
			precomputed[3 + i] = latLongToCartesian(latPoly[i], lonPoly[i]);
			precomputed[3 + nodeCount + i] = precomputeLatLon(latPoly[i], lonPoly[i]);
		}
		for (int i = 0; i < precomputed[2].length; i++) {
			precomputed[2][i] = greatCircleMetersPrecomputed(precomputed[3 + nodeCount + i], precomputed[4 + nodeCount + i]);
		}
		
		return precomputed;
	}
	
	
	/**
	  * see intersectLineStringWithCirclePrecomputed
	  */
	public static ArrayList<double[]> intersectLineStringWithCircle(double[] latPoly, double[] lonPoly, double lat, double lon, double dist) {
		return intersectLineStringWithCirclePrecomputed(precomputeIntersectLineStringWithCircle(latPoly, lonPoly), lat, lon, dist);
	}


  /**
	  * parts of the line string inside the circle of dist meters around lat/lon
		* first element: total length, offset of closest point, its distance, its lat, lon, index of the part containing it
		* further elements (merged parts): enter offset, leave offset, offset of closest point, its distance
		*/
	public static ArrayList<double[]> intersectLineStringWithCirclePrecomputed(double[][] precomputed, double lat, double lon, double dist) {
		double[] latPoly = precomputed[0];
		double[] lonPoly = precomputed[1];
		double[] segmentLength = precomputed[2];

		double[] cart = latLongToCartesian(lat, lon);
		double[] x = precomputeLatLon(lat, lon);
		double metersSoFar = 0;
		// Each entry holds the squared degree distance of the segment center as sort key, the
		// meters along the line string up to the segment start, and the segment index; the degree
		// distance is only used for ordering, not as a length.
		DDI[] segments = new DDI[latPoly.length - 1];
		for (int i = 0; i < segments.length; i++) {
			//squared degree distance of segment center
			double latCenter = (latPoly[i] + latPoly[i + 1]) / 2;
			double lonCenter = (lonPoly[i] + lonPoly[i + 1]) / 2;
			segments[i] = new DDI((latCenter - lat) * (latCenter - lat) + (lonCenter - lon) * (lonCenter - lon), metersSoFar, i);
			metersSoFar += segmentLength[i];
		}
		//nearest segments first
		Arrays.sort(segments);
		
		//box around the circle
		double[] circleMBR = mbrMeters(lat, lon, dist);
		//box segments must touch to be checked
		double[] mbr = null;
    double bestAngleOffset = Double.NaN;
    double bestDistance = Double.MAX_VALUE;
  	double bestLatAt = Double.NaN;
  	double bestLonAt = Double.NaN;
    double[][] parts = new double[segments.length][];
		for (int i = 0; i < segments.length; i++) {
			int segmentNr = segments[i].i;
      double latPolyFrom = latPoly[segmentNr];
      double lonPolyFrom = lonPoly[segmentNr];
      double latPolyTo = latPoly[segmentNr + 1];
      double lonPolyTo = lonPoly[segmentNr + 1];
			//skip segments completely on one side of the box
			if (i <= 0 || (!(latPolyFrom > mbr[0]) || !(latPolyTo > mbr[0])) &&
										(!(latPolyFrom < mbr[2]) || !(latPolyTo < mbr[2])) &&
										(!(lonPolyFrom > mbr[1]) || !(lonPolyTo > mbr[1])) &&
										(!(lonPolyFrom < mbr[3]) || !(lonPolyTo < mbr[3]))) {
				double[] intersectionParams = intersectLineWithCircleCart(latPolyFrom, lonPolyFrom, latPolyTo, lonPolyTo, lat, lon, 
														 																			precomputed[3 + segmentNr], precomputed[4 + segmentNr], cart,
														       																precomputed[latPoly.length + 3 + segmentNr], precomputed[latPoly.length + 4 + segmentNr], x,
																															dist, true);
				double off = segments[i].d2;
				if (intersectionParams.length > 5) {
					parts[segmentNr] = new double[] {off + intersectionParams[5], off + intersectionParams[6], 
                            off + intersectionParams[1], intersectionParams[2]};
				}
          double segmentDist = intersectionParams[2];
					if (segmentDist < bestDistance) {
						bestDistance = segmentDist;
            bestAngleOffset = off + intersectionParams[1];
            bestLatAt = intersectionParams[3];
            bestLonAt = intersectionParams[4];
            // Once the circle is reached the box is the circle's own; otherwise it grows to the
            // best distance so far, since no farther segment can be closer.
            if (segmentDist < dist) {
              mbr = circleMBR;
            } else {
              mbr = mbrMeters(lat, lon, segmentDist);
            }
          }
        }
			}
      
      //merge overlapping parts in order along the line string
      ArrayList<double[]> merged = new ArrayList<double[]>();
      int closestPart = -1;  //index of the part containing the closest point
      double[] current = null;
      // parts is indexed by segment number, so this walk merges parts in order along the line
      // string even though segments were processed in distance order.
      for (double[] part : parts) {
        if (part != null) {
          // A part that starts after the current one ends begins a new entry; otherwise the
          // current entry is extended and keeps the smaller closest distance.
          if (current == null || part[0] > current[1]) {  //disjoint
            merged.add(part);
            current = part;
          } else {
            current[1] = part[1];  //combine series
            if (part[3] < current[3]) {
              current[2] = part[2];
              current[3] = part[3];
            }
          }
          // closestPart counts from 1 because the summary entry is inserted at index 0 afterwards.
          if (part[3] <= bestDistance) {
            closestPart = merged.size();
          }
        }
      }
      // metersSoFar now equals the total line string length, since every segment length was added in
      // the first loop.
      merged.add(0, new double[] {metersSoFar, bestAngleOffset,
                               bestDistance, bestLatAt, bestLonAt, closestPart});
    return merged;
    
	}
	
	
  /**
	  * get the center point on a sphere surface of the circle through three points
		* returns: lat, lon, distance from center to the points
		*/
  public static double[] circleCenterFromThreePoints(double lat1, double lon1, double lat2, double lon2, double lat3, double lon3) {
    double[] pos1 = latLongToCartesian(lat1, lon1);  //cartesian coordinates on earth surface
    double[] pos2 = latLongToCartesian(lat2, lon2);
    double[] pos3 = latLongToCartesian(lat3, lon3);
		// Normalizing to a common length keeps the three cross products comparable before summing.
		normalizeTo(pos1, 1000);
		normalizeTo(pos2, 1000);
		normalizeTo(pos3, 1000);
		double[] vec1 = vectorProduct(pos1, pos2);
		double[] vec2 = vectorProduct(pos2, pos3);
		double[] vec3 = vectorProduct(pos3, pos1);
		double[] point = new double[] {vec1[0] + vec2[0] + vec3[0],
																	 vec1[1] + vec2[1] + vec3[1],
																	 vec1[2] + vec2[2] + vec3[2]};
		normalizeTo(point, MEAN_EARTH_RADIUS);
		// Equal points give zero cross products and a NaN after normalizing.
		if (Double.isNaN(point[0])) {
			throw new IllegalArgumentException("At least two of the three points are equal (" + lat1 + "/" + lon1 + 
																				 ", " + lat2 + "/" + lon2 + ", " + lat3 + "/" + lon3 + ")");
		}
		double[] latLon = cartesianToLatLong(point[0], point[1], point[2]);
		double latA = latLon[0];
		double lonA = latLon[1];
    double measure1 = greatCircleMeters(lat1, lon1, latA, lonA);
		//antipode
		double latB = -latLon[0];
		double lonB = latLon[1] + 180;
		double measure2 = greatCircleMeters(lat1, lon1, latB, lonB);
		//nearest option
		if (measure1 < measure2) {
			return new double[] {latA, lonA, measure1};
		} else {
			return new double[] {latB, lonB, measure2};
		}
   }


/**
	* both intersection points of the great circle through pos1, pos2
  * and the great circle through pos3, pos4
	*/
  public static double[][] greatCircleIntersection(double lat1, double lon1, double lat2, double lon2, double lat3, double lon3, double lat4, double lon4) {
		//great circle plane normals
		double[] v1 = vectorProductRobust(lat1, lon1, lat2, lon2);
		double[] v2 = vectorProductRobust(lat3, lon3, lat4, lon4);
    //cross product
    double[] w = vectorProduct(v1, v2);
		//normalize onto sphere radius
    normalizeTo(w, MEAN_EARTH_RADIUS);
		if (Double.isNaN(w[0])) {
			throw new IllegalArgumentException("Try to interect equal great circles or great "+
																				 "circle points are identical (" + lat1 + "/" + lon1 + 
																				 ", " + lat2 + "/" + lon2 + ", " + lat3 + "/" + lon3
																				 + ", " + lat4 + "/" + lon4 + ")");
		}
		double[] latLon = cartesianToLatLong(w[0], w[1], w[2]);
		return new double[][] {{latLon[0], latLon[1]}, {-latLon[0], latLon[1] + 180}};
  }
	

	/**
	  * the intersection of both great circles nearest to pos1
	  */
	public static double[] nearestGreatCirclesIntersection(double lat1, double lon1, double lat2, double lon2, double lat3, double lon3, double lat4, double lon4) {
		double[][] intersections = greatCircleIntersection(lat1, lon1, lat2, lon2, lat3, lon3, lat4, lon4);
		double distA = greatCircleMeters(lat1, lon1, intersections[0][0], intersections[0][1]);
		double distB = greatCircleMeters(lat1, lon1, intersections[1][0], intersections[1][1]);
		if (distA < distB) {
			return intersections[0];
		} else {
			return intersections[1];
		}
	}


  /**
	  * test whether the point lies on the direct connection of pos1 and pos2 (tolerance 1 meter)
		*/
	public static boolean residesOnDirectConnection(double lat, double lon, double lat1, double lon1, double lat2, double lon2) {
		// True when the detour through the point adds less than 1 meter to the direct distance.
		return (greatCircleMeters(lat1, lon1, lat, lon) + greatCircleMeters(lat2, lon2, lat, lon) < greatCircleMeters(lat1, lon1, lat2, lon2) + 1);
	}
}
