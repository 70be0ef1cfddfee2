/*
 * Draws a background image stretched over the view with an animated rabbit figure centred on it
 * and a logo on top. setLogoPrz animates the logo to a new position and size whenever it gets a
 * changed value, and each rundo call advances the rabbit by one tick.
 */
package de.nornelin.menu;

import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class BaseJavaView extends JavaView {
    ImageView[] blitze=new ImageView[3];
    /**
     * -1 means the logo is not yet placed; the first layout sets it to 0, which puts the logo at
     * the top centre with zero height.
     */
    int logoPrz = -1;
    Image bgImg;
    int blitzC=20,blitzPos=0,blitzNr=0;
    int oldWidth=-1;
    ImageView logo;

    public BaseJavaView(Rectangle rect) {
        super(rect);
        bgImg=MenuMaster.getImageLocal("menu/bg.jpg");
        logo=new ImageView("menu/logo.png");
        hase=new HasenView(rect.width*2,rect.height*2);
        addView(hase);
        for(int i=0;i<3;i++) {
            blitze[i]=new ImageView("menu/blitz"+(i+1)+".png");
            addView(blitze[i]);
            blitze[i].setVisibleState(false);
        }
        addView(logo);
    }
    public int rnd(int max) {return (int)(Math.random()*max);}
    public void rundo() {
        hase.ticker();
    }
    HasenView hase;
    public void layout() {
        super.layout();
        // A width change repaints this view and the rabbit so the stretched background is redrawn
        // at the new size.
        if(oldWidth!=getWidth()) {
            oldWidth=getWidth();
            repaint();
            hase.repaint();
        }
        if(logoPrz==-1) {
            logoPrz=0;
            logo.setCenter(getWidth()/2,getHeight()*logoPrz/200);
            logo.scaleToHeight(getHeight()*logoPrz/120);
        }
        // Fits the rabbit into 95% of the view on both axes; e.g. for a 1000x800 view and an
        // 850x1140 rabbit, min(1.118, 0.667) gives 0.667.
        hase.setScale(Math.min(getWidth()*0.95/hase.getWidth(),getHeight()*0.95/hase.getHeight()));
        hase.setCenter(getWidth()/2,getHeight()/2);
    }
    public void draw(Object gr) {
        Nativ.setColor(gr,0);
        Nativ.fillRect(gr,0,0,getWidth(),getHeight());
        Nativ.drawImage(gr,bgImg,0,0,getWidth(),getHeight());
        super.draw(gr);
    }
    public void setLogoPrz(int logoPrz) {
        if(this.logoPrz!=logoPrz) {
            this.logoPrz=logoPrz;
            NativAnimation anim=new NativAnimation(logo);
            anim.setCurve(3);
            anim.setDuration(8L);
            anim.setDelay(8L) ;
            anim.setCenter(getWidth()/2,getHeight()*logoPrz/300);
            // The pixel height is divided as ints before the double division: for height 1000 and
            // logoPrz 100 it is 454, which is then divided by the logo's height.
            double s=getHeight()*logoPrz/220/(double)logo.getHeight();
            anim.setRotateScale(s,s,0);
            logo.addAnimation(anim);
        }
    }

}
