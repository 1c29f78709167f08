/*
 * Holds a latitude and longitude plus an id that stays at DAOFactory.SHARED_ID_UNSET unless a
 * constructor sets it, and computes distances through Location.distanceBetween. Equality depends
 * on the id: coordinates with ids match by id alone, and coordinates without ids match by exact
 * position.
 */
package com.symevel.app.theberlinwall.model;

import android.location.Location;

/**
 * Coordinate with an optional id.
 */
public class XUTCoordinate {
   private double mLatitude;
   private double mLongitude;
   /**
    * Starts at the unset sentinel, so only the three-argument constructor gives a coordinate an
    * id.
    */
   private int mId = DAOFactory.SHARED_ID_UNSET;

   public XUTCoordinate(double latitude, double longitude) {
      mLatitude = latitude;
      mLongitude = longitude;
   }

   public XUTCoordinate(Location location) {
      mLatitude = location.getLatitude();
      mLongitude = location.getLongitude();
   }

   public XUTCoordinate(int id, double latitude, double longitude) {
      mId = id;
      mLatitude = latitude;
      mLongitude = longitude;
   }

   public int getId() {
      return mId;
   }

   public double getLatitude() {
      return mLatitude;
   }

   public double getLongitude() {
      return mLongitude;
   }

   @Override
   public boolean equals(Object o) {
      // The class must be exactly XUTCoordinate, so subclass instances never compare equal.
      if (o.getClass().equals(XUTCoordinate.class)) {
         XUTCoordinate coordinate = (XUTCoordinate) o;
         // With an id set, positions are ignored, so two coordinates with id 7 at different places
         // are equal. Without an id, the other side must also lack one, and latitude and longitude
         // must match exactly as doubles.
         if (mId != DAOFactory.SHARED_ID_UNSET) {
            if (mId == coordinate.mId) {
               return true;
            }
         } else {
            if (coordinate.mId == DAOFactory.SHARED_ID_UNSET && mLatitude == coordinate.mLatitude
               && mLongitude == coordinate.mLongitude) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Location.distanceBetween writes the distance in meters into results[0]; a one-element array
    * is enough because only that value is read.
    */
   public static float calculateDistanceBetween(double lat1, double lon1, double lat2, double lon2) {
      float[] results = new float[1];
      Location.distanceBetween(lat1, lon1, lat2, lon2, results);

      return results[0];
   }

   public float calculateDistanceTo(XUTCoordinate coordinate) {
      return calculateDistanceTo(coordinate.mLatitude, coordinate.mLongitude);
   }

   public float calculateDistanceTo(Location location) {
      return calculateDistanceTo(location.getLatitude(), location.getLongitude());
   }

   /**
    * Measures from this coordinate to the given position; the other overloads only unpack their
    * argument into these two values.
    */
   public float calculateDistanceTo(double latitude, double longitude) {
      float[] results = new float[1];
      Location.distanceBetween(mLatitude, mLongitude, latitude, longitude, results);

      return results[0];
   }

   @Override
   public String toString() {
      StringBuilder stringBuilder = new StringBuilder("(");
      stringBuilder.append(String.valueOf(mLatitude));
      stringBuilder.append(", ");
      stringBuilder.append(String.valueOf(mLongitude));
      // The id is appended only when set. An unset id gives "(52.5, 13.4)", id 7 "(52.5, 13.4, 7)".
      stringBuilder.append(mId == DAOFactory.SHARED_ID_UNSET ? "" : ", " + mId);
      stringBuilder.append(")");

      return stringBuilder.toString();
   }
}
