/*
 * Holds one location fix: latitude, longitude, accuracy and height, plus a valid flag; toString
 * prints the values only when valid is set, otherwise a failure message.
 */
package unnamed;

public final class Position {
    public boolean valid = false;
    public float latitude;
    public float longitude;
    public int accuracy;
    public int height;

    public final String toString() {
        if (this.valid) {
            return new StringBuffer("lat:").append(this.latitude).append(",lon:").append(this.longitude).append(",accuracy:").append(this.accuracy).append(",hight:").append(this.height).toString();
        }
        return "failed to get position";
    }
}
