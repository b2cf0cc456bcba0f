/*
 * Holds an image with a title and a subtitle that the constructor sets and the getters read back.
 * The fields are package-private, so code in the same package can also change them.
 */
package in.gov.telvelor.ants.antspathik;

import android.graphics.Bitmap;

public class SeatItem {
    Bitmap image;
    String subtitle, title;

    public SeatItem(Bitmap bitmap, String title, String subtitle) {
        image = bitmap;
        this.title = title;
        this.subtitle = subtitle;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }
}
