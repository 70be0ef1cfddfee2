/*
 * Animates a figure made of nine image parts, each an AnchorImageView that turns about its own
 * anchor. Each ticker call moves every part to its point in currentPoints plus a bobbing offset
 * and swings the flagged parts. It then recomputes the ear and limb points by rotating
 * originalPoints about the figure's centre, so those new points take effect on the next tick.
 */
package de.nornelin.menu;

import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;

public class HasenView extends JavaView {
    Image base;
    Image[] img= {
        MenuMaster.getImageLocal("menu/ohr1.png"), //0
        MenuMaster.getImageLocal("menu/ohr2.png"), //1
        MenuMaster.getImageLocal("menu/kopf.png"), //2
        MenuMaster.getImageLocal("menu/body.png"), //3
        MenuMaster.getImageLocal("menu/peace.png"), //4
        MenuMaster.getImageLocal("menu/arm1.png"), //5
        MenuMaster.getImageLocal("menu/arm2.png"), //6
        MenuMaster.getImageLocal("menu/fuss1.png"), //7
        MenuMaster.getImageLocal("menu/fuss2.png")}; //8
    /**
     * Anchor x,y pairs, one per part in img order: part i uses entries 2i and 2i+1.
     */
    int[] rotOff={118,287,28,287,132,277,72,28,31,118,31,39,174,39,35,34,63,28};
    /**
     * Rest offsets of each part from the view centre, again as x,y pairs per part. They are never
     * changed, so rotations do not accumulate.
     */
    int[] originalPoints={-97,-201,
            117,-213,
            0,0,
            0,16,
            0,8,
            54,54,
            -31,65,
            90,258,
            -25,310};
    int[] currentPoints={-97,-201,
            117,-213,
            0,0,
            0,16,
            0,8,
            54,54,
            -31,65,
            90,258,
            -25,310};
    int[] rot=    {0,0,0,0,
                   0,0,0,0,
                   0};
    int[] frameCounters=    {0,0,0,0,
                             0,0,0,0,
                             0};
    /**
     * 1 marks the parts that ticker swings; the head and body are turned by rotateHead and
     * rotateBody instead.
     */
    int[] swinging={1,1,0,0,1,1,1,1,1};
    AnchorImageView[] partViews=new AnchorImageView[9];
    public HasenView(int w, int h) {
       // The view is always 850x1140; w and h are not used.
       super(new Rectangle(0,0,850,1140));
       for(int i=0;i<img.length;i++) {
           partViews[i]=new AnchorImageView(img[i],rotOff[i*2],rotOff[i*2+1]);
           addView(partViews[i]);
           partViews[i].setCenter(currentPoints[i*2]+getWidth()/2,currentPoints[i*2+1]+getHeight()/2);
       }
    }
    public void rotateHead(double a) {
        double rot=a*(Math.PI/180.0);//Winkel
        // Standard rotation about (mx,my), here the origin: at 90 degrees the ear point (-97,-201)
        // becomes (201,-97), and the int casts truncate toward zero.
        double px=originalPoints[0];//punkt px, py
        double py=originalPoints[1];
        double mx=0.0;//mittelpunkt mx, my
        double my=0.0;
        //determine new position
        double pRotatedx=(px - mx) * Math.cos( rot ) + mx -
                (py - my) * Math.sin( rot );

        double pRotatedy=(px - mx) * Math.sin( rot ) + my +
                (py - my) * Math.cos( rot );
        currentPoints[0]=(int)pRotatedx;
        currentPoints[1]=(int)pRotatedy;
        px=originalPoints[2];//punkt px, py
        py=originalPoints[3];
        //determine new position
        pRotatedx=(px - mx) * Math.cos( rot ) + mx -
                (py - my) * Math.sin( rot );

        pRotatedy=(px - mx) * Math.sin( rot ) + my +
                (py - my) * Math.cos( rot );
        currentPoints[2]=(int)pRotatedx;
        currentPoints[3]=(int)pRotatedy;
        partViews[2].setRotate(a);
    }
    public void rotateBody(double a) {
        double rot=a*(Math.PI/180.0);
        // Parts 5 to 8 take their positions from the body rotation, using indices 10 to 17 of the
        // point arrays.
        for(int i=0;i<4;i++) {
            int ps=i+5;
            double px=originalPoints[ps*2];//punkt px, py
            double py=originalPoints[ps*2+1];
            double mx=0.0;//mittelpunkt mx, my
            double my=0.0;
            double pRotatedx=(px - mx) * Math.cos( rot ) + mx -
                    (py - my) * Math.sin( rot );

            double pRotatedy=(px - mx) * Math.sin( rot ) + my +
                    (py - my) * Math.cos( rot );
            currentPoints[ps*2]=(int)pRotatedx;
            currentPoints[ps*2+1]=(int)pRotatedy;
            if(swinging[ps]!=1)
                partViews[ps].setRotate(partViews[ps].getRotate()+a);
        }
        partViews[3].setRotate(a);
    }

    public int rnd(int max) {return (int)(Math.random()*max);}
    public void ticker() {
        // Bobs the figure 55 pixels up and down and 25 left and right around a point 20 pixels
        // left of centre, with periods of about 113 and 176 ticks.
        int topOff=(int)(Math.sin(frameCounters[3]/18D)*55)+getHeight()/2;
        int leftOff=-20+(int)(Math.sin(frameCounters[3]/28D)*25)+getWidth()/2;
        for(int i=0;i<img.length;i++) {
            partViews[i].setCenter(currentPoints[i*2]+leftOff,currentPoints[i*2+1]+topOff);
            if(swinging[i]==1) {
               // Each swinging part turns up to 15 degrees, with its phase shifted by 2i so the
               // parts do not move in step.
               partViews[i].setRotate(Math.sin(frameCounters[3]/8D+i*2)*15);//Winkel
            }
            frameCounters[i]++;

        }
        // Head and body tilt up to 10 degrees, on cosine periods of about 57 and 44 ticks.
        rotateHead(Math.cos(frameCounters[2]/9.0)*10);
        rotateBody(Math.cos(frameCounters[3]/7.0+4)*10);
    }

}
