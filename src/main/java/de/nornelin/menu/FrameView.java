/*
 * Draws a picture framed by eight border images: the picture is inset 30 pixels, corners are drawn
 * at their own size, and edges are stretched between them.
 */
package de.nornelin.menu;

import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class FrameView extends JavaView {
    Image[] img={
            MenuMaster.getImageLocal("menu/win0.png"),
            MenuMaster.getImageLocal("menu/win1.png"),
            MenuMaster.getImageLocal("menu/win2.png"),

            MenuMaster.getImageLocal("menu/win3.png"),
            MenuMaster.getImageLocal("menu/win4.png"),
            MenuMaster.getImageLocal("menu/win5.png"),

            MenuMaster.getImageLocal("menu/win6.png"),
            MenuMaster.getImageLocal("menu/win7.png")};
    Image base;
    public FrameView(String string, int w, int h) {
        super(new Rectangle(0,0,w,h));
        base=MenuMaster.getImageLocal(string);
    }
    public void draw(Object gr) {
        // ih is width squared over height; for a 400x500 view it is 320, so the picture is drawn
        // at y 75 with height 260.
        int ih=getWidth()*getWidth()/getHeight();
        Nativ.drawImage(gr,base,30,(getHeight()-ih)/4+30,getWidth()-60,ih-60);
        Nativ.drawImage(gr,img[0],0,0);
        // Edge offsets and lengths come from neighbouring pieces; e.g. the top edge starts at the
        // right corner's width and spans width minus twice that. The pieces meet only when the
        // corners on each side share their sizes.
        Nativ.drawImage(gr,img[1],img[2].getImgWidth(),0,getWidth()-img[2].getImgWidth()*2,img[1].getImgHeight());
        Nativ.drawImage(gr,img[2],getWidth()-img[2].getImgWidth(),0);

        Nativ.drawImage(gr,img[3],0,img[0].getImgHeight(),img[3].getImgWidth(),getHeight()-img[5].getImgHeight()*2);
        Nativ.drawImage(gr,img[4],getWidth()-img[2].getImgWidth(),img[0].getImgHeight(),img[3].getImgWidth(),getHeight()-img[5].getImgHeight()*2);

        Nativ.drawImage(gr,img[5],0,getHeight()-img[5].getImgHeight());
        Nativ.drawImage(gr,img[6],img[7].getImgWidth(),getHeight()-img[5].getImgHeight(),getWidth()-img[7].getImgWidth()*2,img[6].getImgHeight());
        Nativ.drawImage(gr,img[7],getWidth()-img[7].getImgWidth(),getHeight()-img[5].getImgHeight());
    }

}
