/*
 * Shows a full-screen overlay made of an image and a shop button, controlled by a config stored in
 * the local "adv" file. check works on a background task. It saves a newer server config, reads
 * the config back with read, and builds the views only when the show count, end date and last show
 * time allow. Creating views and calling destroy go through UIExecutor. A tap calls action, which
 * updates the counters, saves them with write and removes the overlay.
 */
package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;
import de.nornelin.util.UIExecutor;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class Adv extends JavaView implements ActionReceiver {

	String advName;
	String shopURL;
	int count;
	int max;
	/**
	 * A millisecond timestamp; check shows nothing until more than 72000000 ms have passed since
	 * it.
	 */
	long lastShow;
	Date until;
	int version;

	ImageView adv;
	ImageView shop;

	/**
	 * The time of the first check in this process. That check only records the time, and checks
	 * during the next 5000 ms show nothing.
	 */
	static long first;
	public static final DateFormat DF = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	public Adv() {
		super(new Rectangle(10, 10));
		check();
	}
	
	@Override
	public void draw(Object g) {
		super.draw(g);
		int w=getWidth();
		int h=getHeight();
		// Darkens everything behind the image with 70% black.
		Nativ.setColor(g, 0d,0d,0d,0.7);
		Nativ.fillRect(g,  0,  0,  w, h);
	}

	@Override
	public void layout()
	{
		super.layout();
		// There is nothing to place before the image view exists or after destroy.
		if(adv==null || isDestroyed()) return;
		Dimension dim=MenuMaster.getScreenSize();
		setFrame(0, 0, dim.width, dim.height);
		setBounds(0, 0, dim.width, dim.height);
		setZ(10);
		
		// Fits the image into 80% of the screen, rounded to two decimals: a ratio of 0.4848
		// becomes 0.48.
		double scale=Math.round(Math.min(dim.width*0.8/adv.getWidth(),dim.height*0.8/adv.getHeight())*100d)/100d;
		adv.setScale(scale);
		adv.setCenter(dim.width/2, dim.height/2);
		// The shop button is a third as wide as the scaled image and centered on the image's
		// bottom edge. It is raised when needed so that its bottom stays a twentieth of the screen
		// height above the screen edge.
		double sScale=(adv.getWidth()*scale/3d)/shop.getWidth();
		shop.setScale(sScale);
		shop.setCenter(dim.width/2, (int)Math.min(dim.height/2+adv.getHeight()/2*scale, dim.height-dim.height/20-shop.getHeight()/2*sScale));
		
	}

	@Override
	public void motionEvent(GeneralMotionEvent e) {
		// Any press that reaches the overlay itself closes it as action 0.
		if (e.lastAction == GeneralMotionEvent.DOWN) action(0);
	}
	
	public static long lastCheck=0l;

	public void check() {
		if (first == 0l) {
			first = System.currentTimeMillis();
			destroy();
		} else if (first + 5000l > System.currentTimeMillis() || MenuMaster.modalDialog != null) {
			destroy();
		} else {
			 lastCheck=System.currentTimeMillis();
			 Adv receiver=this;
			 MenuMaster.doAsync(new Runnable() {
				public void run() {
					String content=(String)requestContent("http://www.games.example/Apps/"+Factory.getAsyncGameName()+"/adv.txt");
					if(content!=null) {
						// Only a reply starting with "V:" counts as a config. The digits after it
						// are its version, e.g. "V:12" gives 12.
						if(content.startsWith("V:")) {
							long setLastShow=0l;
							String vs="";
							for (int i = 2; Character.isDigit(content.charAt(i)); i++) {
								vs += content.charAt(i);
							}
							int vNew=Integer.parseInt(vs);
							// Stays -1 when no stored version exists, so any remote version counts
							// as newer and is saved.
							int vOld=-1;
							Vector<String> conf = Nativ.readFile("adv");
							if (!conf.isEmpty() && conf.get(0).startsWith("V:")) {
								vs = "";
								String oldC=conf.get(0);
								for (int i = 2; oldC.length() > i && Character.isDigit(oldC.charAt(i)); i++) {
									vs += oldC.charAt(i);
								}
								vOld=Integer.parseInt(vs);
							} else {
								// delay the first display
								setLastShow=System.currentTimeMillis()+100800000l;
							}
							if(vNew>vOld) {
								Vector<String> vec=new Vector<String>();
								String line="";
								// Splits on CR and LF and drops empty lines, so the saved lines
								// match the indexes read expects.
								for(int i=0;i<content.length();i++) {
									char ch=content.charAt(i);
									if(ch=='\n' || ch=='\r') {
										if(!line.isEmpty()) {
											vec.addElement(line);
											line="";
										}
									}
									else line+=ch;
								}
								if(!line.isEmpty()) vec.addElement(line);
								
								
								// Index 6 holds lastShow. For a first stored config, the delayed
								// time replaces the server's value.
								if(setLastShow>0l) vec.set(6, String.valueOf(setLastShow));
								Nativ.writeText("adv", vec);
							}
						}					
					}
					
					// read runs even after a failed download, so the stored or default config
					// still decides.
					read();
					// The overlay shows only while count is below max, the end date lies ahead and
					// lastShow is more than 72000000 ms in the past.
					if(count<max && until.getTime()>System.currentTimeMillis() && System.currentTimeMillis()-72000000l>lastShow) {
						Dimension dim=MenuMaster.getScreenSize();
						// The longer screen side is used as the width, so the scale does not
						// depend on orientation.
						int w=Math.max(dim.width,dim.height);
						int h=Math.min(dim.width,dim.height);
						double scale=Math.min((w*0.8)/2250.0, (h*0.8)/1650.0);
						Image img;
						if(advName.startsWith("http")) {
							String locUrl=advName;
							int idx=locUrl.indexOf("_??");
							// A "_??" in the address is replaced by "_" plus the current language.
							if(idx>-1) locUrl=locUrl.substring(0,idx)+"_"+MenuMaster.language+locUrl.substring(idx+3);
							img=(Image)requestContent(locUrl);
						} else {
							img=MenuMaster.getImageLocal(advName,scale);
						}

						if(img==null || !img.loadedSuccessfull) {
							UIExecutor.execute(new Runnable() {
								public void run() {
									destroy();
								}
							});
						}
						
						else {	
							Adv.this.adv=new ImageView(img) {
								public void motionEvent(GeneralMotionEvent e) {
									// The close zone is a square, a third of the image height on
									// each side, in the top right corner. Any other press goes to
									// action 1.
									int d=getHeight()/3;
									if(e.lastAction==GeneralMotionEvent.DOWN) {
										if(e.lastY<d && e.lastX>getWidth()-d) Adv.this.action(0);
										else Adv.this.action(1);
									}
								}
							};
							// This runs inside the async task, so the views are added through
							// UIExecutor.
							UIExecutor.execute(new Runnable() {
								public void run() {
									addView(Adv.this.adv);
									Adv.this.adv.setZ(1);
									shop=new ImageButton(Nativ.getSubSystem() + "Store_??.png", 1, receiver);
									addView(shop);
									shop.setZ(5);
									addMe();
								}
							});			
						}
					}
					else {
						UIExecutor.execute(new Runnable() {
							public void run() {
								destroy();
							}
						});
					}		
				}
			});
		}
	}
	
	public void addMe() {
		MenuMaster.baseJavaView.addView(this);
		layout();
		repaint();
		adv.repaint();
		shop.repaint();
	}

	/**
	 * Returns a JSONObject for text starting with "{", a String for other text, an Image for image
	 * types, or null when the request, the status or the decoding fails.
	 */
	private Object requestContent(String url)
	{
	    HttpURLConnection con = null;
	    Object o=null;
	    try
	    {
	        URL theUrl = new URL(url);
	        con = (HttpURLConnection) theUrl.openConnection();
	        con.setConnectTimeout(5000);
	        Map<String, List<String>> header=con.getHeaderFields();
	    	// HttpURLConnection lists the status line under a null key; the copy moves that entry
	    	// to the key "null".
	    	if(header.containsKey(null)) {
	    		Map<String, List<String>> temp=new HashMap<String, List<String>>(header);
	    		temp.put("null",temp.remove(null));
	    		header=temp;
	    	}
	        byte[] contentBytes=null;
	        if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {
	        	// A positive Content-Length sizes the array in advance. Otherwise the first read
	        	// sizes it and it grows as needed.
	        	if(header.containsKey("Content-Length")) {
		        	int contentLength=Integer.parseInt(header.get("Content-Length").get(0));
		        	if(contentLength>0) contentBytes=new byte[contentLength];
	        	}
	        	try {
		        	InputStream is=con.getInputStream();
	        		int len;
	        		int off=0;
	        		byte[] buffer=new byte[contentBytes==null?4096:Math.min(4096,contentBytes.length)];
		        	do {
		        		len=is.read(buffer);
			        	if(contentBytes==null) contentBytes=new byte[len];
		        		if(len>0) {
		        			// Grows the array to exactly off + len and keeps the bytes already
		        			// read.
		        			if((off+len)>contentBytes.length) {
		        				byte[] tmp=new byte[off+len];
		        				System.arraycopy(contentBytes, 0, tmp, 0, off);
		        				contentBytes=tmp;
		        			}
		                    System.arraycopy(buffer, 0, contentBytes, off, len);
		            		off+=len;
		        		}
		        	} while(len>0);
	        	} catch(Exception e) { Nativ.e("Could not get Content for URL "+url); }
	        } else {
	            Nativ.e("Could not get response from Server for url '" + url + "': " + con.getResponseCode() + " - " + con.getResponseMessage());
	        }
        	try {
        if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
	        	String contentType="text";
	        	if(header.containsKey("Content-Type")) contentType=header.get("Content-Type").get(0).toLowerCase();
	        	if(contentType.startsWith("text")) {
	        		String charset="utf-8";
	        		// The charset runs from after "charset=" to the next ';' or the end, so
	        		// "text/plain; charset=iso-8859-1" gives "iso-8859-1". Without it, UTF-8 is
	        		// used.
	        		int idx=contentType.indexOf("charset=");
	        		if(idx>-1) {
	        			idx+=8;
	        			int idx2=contentType.indexOf(';',idx);
	        			if(idx2>idx) charset=contentType.substring(idx,idx2);
	        			else charset=contentType.substring(idx);
	        		}
	           		String contentString=new String(contentBytes,charset).trim();
		            if(contentString.startsWith("{")) {
		            	JSONObject jContent = new JSONObject(contentString);
		            	o=jContent;
		            } else {
		            	o=contentString;
		            }
	        	} else if(contentType.startsWith("image")) {
	        		Image img=new Image(url,contentBytes);
	        		if(img.loadedSuccessfull) o=img;
	        	}
        }
        	} catch(Exception c) {}
	    } catch (Exception e) {
	        Nativ.e(("Webrequest failed for URL: " + url),e);
	    } finally {
	        if (con != null) {
	            con.disconnect();
	        }
	    }
	    return o;
	}

	@Override
	public void action(int action) {
		if (action == 1) {
			Nativ.openBrowser(shopURL);
			// Opening the shop sets count to max, and the increment below pushes it past max, so
			// the overlay is not shown again.
			count = max;
		}
		// Every dismissal counts as one showing and restarts the lastShow wait.
		count++;
		lastShow=System.currentTimeMillis();
		write();
		removeView(null);
		destroy();
	}

	/**
	 * Starts from built-in defaults, and each config line then overrides one field by its index. A
	 * line that fails to parse leaves only that field at its default.
	 */
	private void read() {
		advName = "/menu/sj_ad_??.png";
		shopURL = "http://www.games.example/SJ/";
		version = 1;
		count = 0;
		max = 3;
		// The default lastShow lies in the future, so a default config waits before its first
		// show.
		lastShow=System.currentTimeMillis()+100800000l;
		try {
			until = DF.parse("2017-01-01-00-00-00");
		} catch (ParseException e) {
			until = new Date();
		}

		Vector<String> conf = Nativ.readFile("adv");
		
		if (!conf.isEmpty()) {
			String val;
			for (int i = 0; i < conf.size(); i++) {
				val=conf.get(i);
				try {
					switch (i) {
						case 0 :
							if (val.startsWith("V:") && val.length() >= 3) {
								version = Integer.parseInt(val.substring(2));
							}
						break;
						case 1 :
							count = Integer.parseInt(val);
						break;
						case 2 :
							max = Integer.parseInt(val);
						break;
						case 3 :
							until = DF.parse(val);
						break;
						case 4 :
							advName = val;
						break;
						case 5 :
							shopURL = val;
						break;
						case 6 :
							lastShow= Long.parseLong(val);
						break;

					}
				} catch (Exception e) {
					Nativ.e("Could not read value " + i + " from adv.txt val="+val, e);
				}
			}
		} else {
			// When no file exists, the defaults are saved, so the next read finds a complete
			// config.
			write(); // DefaultConfiguration ;-)
		}
	}

	/**
	 * Writes the seven fields in the same order that read parses them.
	 */
	private void write() {
		Vector<String> conf=new Vector<String>();
		conf.add("V:"+version);
		conf.add(String.valueOf(count));
		conf.add(String.valueOf(max));
		conf.add(DF.format(until));
		conf.add(advName);
		conf.add(shopURL);
		conf.add(String.valueOf(lastShow));
		Nativ.writeText("adv", conf);
	}

	@Override
	public void destroy() {
		// The image is unloaded by the loader it came from: remote names through Nativ, bundled
		// ones through MenuMaster.
		super.destroy();
		if(adv!=null) {
			final String name=adv.img.getName();
			if(name.startsWith("http")) {
				Nativ.unloadImage(name);
			} else {
				MenuMaster.unloadImage(name);
			}
			adv.img=null;
		}
		adv=null;
	}
	
	
}
