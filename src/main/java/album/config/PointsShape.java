/*
 * Keeps a shape's points as float pairs in a list. setPoints fills the list from text and
 * pointsToString writes it back, so reading and writing use the same "x,y" pairs.
 */
package album.config;

import java.util.ArrayList;

/**
 * A shape given by points (polyline, line, curve). Points are written "x1,y1 x2,y2 ...".
 */
public class PointsShape extends Shape {

    private final ArrayList<float[]> points = new ArrayList<>();

    protected PointsShape(String tagName) {
        super(tagName);
    }

    public ArrayList<float[]> getPoints() {
        return points;
    }

    /**
     * Reads "x1,y1 x2,y2 ..." (commas or spaces between numbers); a trailing odd number is
     * dropped. Replaces the points held.
     */
    public void setPoints(String text) {
        points.clear();
        if (text == null)
            return;
        // An empty string splits to one empty item, giving no points; "1,2 3" gives one point and
        // drops the 3.
        String[] numbers = text.trim().split("[\\s,]+");
        for (int i = 0; i + 1 < numbers.length; i += 2) {
            try {
                points.add(new float[] {Float.parseFloat(numbers[i]), Float.parseFloat(numbers[i + 1])});
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The points as "x1,y1 x2,y2 ...", or null without points.
     */
    public String pointsToString() {
        if (points.isEmpty())
            return null;
        StringBuilder builder = new StringBuilder();
        for (float[] point : points) {
            if (builder.length() > 0)
                builder.append(' ');
            builder.append(format(point[0])).append(',').append(format(point[1]));
        }
        return builder.toString();
    }

    private static String format(float value) {
        // Whole values print without a decimal part: 3.0 gives "3" and 2.5 gives "2.5".
        if (value == (long) value)
            return String.valueOf((long) value);
        return String.valueOf(value);
    }
}
