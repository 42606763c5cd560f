/*
 * Converts between latitude/longitude in degrees and a unit vector, with the two static methods
 * written as inverses of each other.
 */
package app.geo.cluster;

public class GeoConverter {
  public static Vec3 latlng_to_xyz(double lat, double lng) {
    Vec3 result = new Vec3();

    // Polar angle from +z: latitude 90 gives 0 and latitude 0 gives pi/2. Longitude becomes pi
    // minus lng, so lat 0 and lng 0 map to x=-1, y=0, z=0.
    double rad_lat = 1.5707963267948966 - Math.toRadians(lat);
    double rad_lng = 3.141592653589793 - Math.toRadians(lng);

    result.x = Math.sin(rad_lat) * Math.cos(rad_lng);
    result.y = Math.sin(rad_lat) * Math.sin(rad_lng);
    result.z = Math.cos(rad_lat);

    return result;
  }

  public static LatLng xyz_to_latlng(double vx, double vy, double vz) {

    LatLng latLng = new LatLng();

    // acos accepts vz only within [-1, 1]; a value outside gives NaN.
    latLng.lat = 1.5707963267948966 - Math.acos(vz);
    latLng.lat = Math.toDegrees(latLng.lat);

    // atan2 covers the full circle, so lng falls between 0 and 360 degrees.
    latLng.lng = 3.141592653589793 - Math.atan2(vy, vx);
    latLng.lng = Math.toDegrees(latLng.lng);

    return latLng;

  }

  public static class LatLng {
    double lat, lng;
  }

  public static class Vec3 {
    double x, y, z;
  }
}
