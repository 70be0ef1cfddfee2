/*
 * Shows one image, fetched by MenuMaster.getImageLocal from the "image" path and drawn at the
 * element's origin, and resizes the element to fit that image.
 */
package de.nornelin.menu.elements;

import de.nornelin.gen.Image;
import de.nornelin.menu.MenuBaseComponent;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import org.json.JSONObject;

public class ImageElement extends MenuBaseComponent {
    Image img;

    public ImageElement(JSONObject info) {
        super(info);
        setImg(info.optString("image"));
        img = MenuMaster.getImageLocal(info.optString("image"));
    }

    public void setImg(Image img) {
        this.img = img;
        // The frame follows the image size only when the image loaded; otherwise the old frame
        // stays and draw() paints nothing.
        if(img!=null && img.loadedSuccessfull)
            setFrame(0, 0, img.getImgWidth(), img.getImgHeight());
        repaint();
    }

    public void setImg(String path) {
        setImg(MenuMaster.getImageLocal(path));
    }

    public Image getImg() {
        return img;
    }

    @Override
    public void draw(Object gr) {
        super.draw(gr);
        if (img != null && img.loadedSuccessfull)
            Nativ.drawImage(gr, img, 0, 0);
    }
}
