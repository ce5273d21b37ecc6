/*
 * Builds the rows of a menu screen: each Category in cat3 becomes a row with its description and a
 * strip of product rows that app returns for its Id. Each product row shows a picture or a
 * placeholder, a shortened description, the price and a badge with that product's ticket count. A
 * quick tap looks up the product's orders and, when that returns null, adds an order and submits
 * the ticket through the hosting TicketActivity, then refreshes the badge. A long press or the
 * details button opens a dialog pairing a Gallery fed by ImageAdapter with an ImageSwitcher built
 * from makeView.
 */
package newhotel.waitress.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Random;

import newhotel.waitress.main.MyApp;
import newhotel.waitress.main.TicketActivity;
import newhotel.waitress.models.Category;
import newhotel.waitress.models.Order;
import newhotel.waitress.models.Product;

import software.fenlevel.com.pocket.pos.R;

public class MenuTabAdapter extends ArrayAdapter implements ViewSwitcher.ViewFactory {

	LayoutInflater inflater;
	Context context;
	/**
	 * The same list is passed to the base ArrayAdapter, so a position means the same category in
	 * both.
	 */
	ArrayList<Category> cat3;
	MyApp app;
	private ArrayList<byte[]> productImages = new ArrayList<byte[]>();
	
	public MenuTabAdapter(Context context , int resource, int textviewresourceid,
			ArrayList<Category> cat3, MyApp app) {
		
		super(context, resource,textviewresourceid,cat3);
		this.context = context;
		this.app = app;
		inflater = LayoutInflater.from(context);
		this.cat3=cat3;
	}
	
	/**
	 * The category row is reused when one is passed in, but the product strip inside it is rebuilt
	 * on every call, with one new row_product per product.
	 */
	public View getView(int position, View convertView, ViewGroup parent){

        View row = convertView;
		
        Category element = cat3.get(position);
        if (row == null)
        {
            row =
                    inflater.inflate(R.layout.row_cat3, null);
        }
               
        TextView cat3name = (TextView)row.findViewById(R.id.tv_cat3name);
        cat3name.setText(element.Description);
        
        ArrayList<Product> products =  app.ofUi_getProductsOf(element.Id);
        LinearLayout lproducts = (LinearLayout)row.findViewById(R.id.ll_products);      
        // A recycled row still holds the product rows of the category it showed before; without
        // clearing them the strip would grow on each rebind.
        lproducts.removeAllViews();
        int r;
        for(r=0; r < products.size();r++)
        {
        	final Product prod =  products.get(r);
        	final View prow = inflater.inflate(R.layout.row_product, null);
        	
        	ImageView pImage =(ImageView)prow.findViewById(R.id.iv_prodimage);
        	if(prod.Picture != null &&  prod.Picture.length > 0)
            	pImage.setImageBitmap(BitmapFactory.decodeByteArray(prod.Picture, 0, prod.Picture.length));
        	else
        	{
        		// A new Random per product draws 0 to 6: draws 1 to 6 set one of six placeholder
        		// drawables, while 0 matches no case and leaves whatever image row_product
        		// defines.
        		Random random = new Random();
				switch (random.nextInt(7))
				{
				case 1:pImage.setImageResource(R.drawable.noimage2);break;
				case 2:pImage.setImageResource(R.drawable.noimage3);break;
				case 3:pImage.setImageResource(R.drawable.noimage4);break;
				case 4:pImage.setImageResource(R.drawable.noimage5);break;
				case 5:pImage.setImageResource(R.drawable.noimage6);break;
				case 6:pImage.setImageResource(R.drawable.noimage7);break;
				}
        	}
        	
        	
            
            Button productCount = (Button)prow.findViewById(R.id.b_globe);
            // The count is read once at bind time; 0 or below sets the badge to GONE, so it takes
            // no space in the row.
            int pcount = app.ofUi_getProductCountofTicket(prod);
            if(pcount <=0){
            	productCount.setVisibility(View.GONE);
            }
            else{
            	productCount.setVisibility(View.VISIBLE);
            	productCount.setText(""+pcount);
            }
            
            ImageButton pdetails = (ImageButton)prow.findViewById(R.id.ib_pdetails);
            // The details button and a long press on the row open the same dialog, each building a
            // new Dialog on every use.
            pdetails.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Dialog details = GetProductDetailDialog(context, prod);
					details.show();
				}
			});
            
            int color;
            // Shades alternate by index within this category: r = 0, 2, 4 get the light grey
            // #EDEDED and r = 1, 3 get Color.GRAY.
            if(r % 2 == 0)
            	color = Color.parseColor("#EDEDED");
            else
            	color = Color.GRAY;
            
            // Held in a final so the touch listener can restore this row's own shade after a press
            // darkens it.
            final int rowColor = color;
            final LinearLayout back = (LinearLayout)prow.findViewById(R.id.ll_rowproductback);
            back.setBackgroundColor(color);
            
            back.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					Dialog details = GetProductDetailDialog(context, prod);
					details.show();
					// Returning true marks the long press as handled once the dialog is shown.
					return true;
				}
			});
            
            back.setOnTouchListener(new View.OnTouchListener() {
    			
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				// ACTION_DOWN darkens the row. Any other action (move, cancel, up) restores
    				// the row colour, and only an ACTION_UP that comes before the long-press
    				// timeout acts on the product; a longer press opens the details instead.
    				if(event.getAction()==MotionEvent.ACTION_DOWN)
    					back.setBackgroundColor(Color.DKGRAY);
    				else{
    					// elapsed-time trace of each step
    					long prevms, ms;
    					String log="";
    					ms = SystemClock.elapsedRealtime();
    					prevms = ms;
    					log += "==(1:" + Long.toString(ms-prevms) + ")=> " + Long.toString(ms);
    					back.setBackgroundColor(rowColor);
    					if(event.getAction()==MotionEvent.ACTION_UP
    							&& event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout())
    					{
	    						// Only a null result leads to a new order; a non-null list, even
	    						// an empty one, skips straight to the badge refresh.
	    						ArrayList<Order> multiple = app.ofUi_getOrdersByProduct(prod);
	    						prevms = ms;
	            				ms = SystemClock.elapsedRealtime();
	            				log += "==(2:" + Long.toString(ms-prevms) + ")=> " + Long.toString(ms);
	    						if(multiple==null)
	    						{
	    							app.ofUi_addOrder(prod, null);
	    							prevms = ms;
	            					// The cast needs the adapter's context to be the
	            					// TicketActivity; anything thrown by the cast or by
	            					// SubmitTicket is caught and dropped, so the badge refresh
	            					// below still runs.
	            					try {
	    		    					ms = SystemClock.elapsedRealtime();
	    		    					log += "==(3:" + Long.toString(ms-prevms) + ")=> " + Long.toString(ms);
	    		    					((TicketActivity)context).SubmitTicket();		//Here the ticket is submitted automatically
	    		    					prevms = ms;
	                					ms = SystemClock.elapsedRealtime();
	                					log += "==(4:" + Long.toString(ms-prevms) + ")=> " + Long.toString(ms);
	    							}
	    							catch (Exception ex) {
	    								
	    							}
	    						}
	    						
	    						// The badge is found again in this product's own row and
	    						// recounted, so it reflects any order the tap just added.
	    						Button productCount = (Button)prow.findViewById(R.id.b_globe);
	    						prevms = ms;
	    						ms = SystemClock.elapsedRealtime();
	        					log += "==(5:" + Long.toString(ms-prevms) + ")=> " + Long.toString(ms);
	                            int pcount = app.ofUi_getProductCountofTicket(prod);
	                            prevms = ms;
	            				ms = SystemClock.elapsedRealtime();
	            				log += "==(6:" + Long.toString(ms-prevms) + ")=> " + Long.toString(ms);
	                            if(pcount <=0){
	                            	productCount.setVisibility(View.GONE);
	                            }
	                            else{
	                            	productCount.setVisibility(View.VISIBLE);
	                            	productCount.setText(""+pcount);
	                            }
	                            prevms = ms;
	            				ms = SystemClock.elapsedRealtime();
	            				log += "==(7:" + Long.toString(ms-prevms) + ")=> " + Long.toString(ms);
	    						((TicketActivity)context).setOrdersView();
    						prevms = ms;
    						ms = SystemClock.elapsedRealtime();
    						log += "==(8:" + Long.toString(ms-prevms) + ")=> " + Long.toString(ms);
    					}
    				}
    				// The view's own handling still runs, so it can detect the long press.
    				return false;
    			}
    		});
            
            TextView name = (TextView) prow.findViewById(R.id.tv_name);
            name.setText(prod.Name);
            TextView description = (TextView) prow.findViewById(R.id.tv_desc);
            // Descriptions over 15 characters are cut at the last space within the first 15:
            // "Grilled chicken breast" keeps "Grilled chicken", cuts at index 7 and shows "Grilled
            // ...". With no space the first 15 characters are kept whole.
            if(prod.Description.length()>15){
            	String text = prod.Description.substring(0, 15);
            	int index = text.lastIndexOf(" ");
            	if(index < 0)
            		index = text.length();
            	String minDescription = text.substring(0, index);
            	description.setText(minDescription+" ...");
            }else{
            	description.setText(prod.Description);
            }
            TextView price = (TextView) prow.findViewById(R.id.tv_price);
            // Concatenation with an empty string gives the price in Java's default text form, with
            // no currency or fixed decimals.
            price.setText(""+prod.Price);
            // Each product row is added in the order app returned the products.
            lproducts.addView(prow);
        }
        
        return (row);
	
	}

	/**
	 * Builds, but does not show, a dialog with the product's name, full description and its slide
	 * pictures; callers show it.
	 */
	public Dialog GetProductDetailDialog(Context context, final Product product){
	
		Dialog productdetails = new Dialog(context, R.style.notitle_fullwindowstyle);
		productdetails.setContentView(R.layout.product_details_dialog);
		
		TextView name = (TextView) productdetails.findViewById(R.id.tv_productName);
		name.setText(product.Name);
		
		TextView description = (TextView) productdetails.findViewById(R.id.tv_productDescription);
		description.setText(product.Description);
		
		ImageButton close = (ImageButton) productdetails.findViewById(R.id.b_close);
		close .setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				productdetails.cancel();
				
			}
		});
		
		ImageSwitcher mSwitcher = (ImageSwitcher) productdetails.findViewById(R.id.switcher);
		// setFactory makes the switcher call makeView to create the two ImageViews it flips
		// between, so this adapter doubles as the view factory.
		mSwitcher.setFactory(this);
        mSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
        
        Gallery g = (Gallery) productdetails.findViewById(R.id.gallery);
        // Slides go in order 1, 2, 3 with null slots skipped: a product with only slides 1 and 3
        // gets two images, and position 1 is slide 3.
        ArrayList<byte[]> images = new ArrayList<byte[]>();
        if(product.SlidesPicture1 != null ){
			images.add(product.SlidesPicture1);
		}
		if(product.SlidesPicture2 != null ){
			images.add(product.SlidesPicture2);
		}
		if(product.SlidesPicture3 != null ){
			images.add(product.SlidesPicture3);
		}
        
        g.setAdapter(new ImageAdapter(context,images));

        // Each selection decodes the chosen bytes again and passes a new BitmapDrawable to the
        // switcher, which fades the old image out and the new one in.
        g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSwitcher.setImageDrawable(new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(
						images.get(position), 0,
						images.get(position).length)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
		
		return productdetails;
	}
	
	/**
	 * Feeds the dialog's Gallery from a list of encoded picture bytes; getCount is the list size,
	 * so a product with no slides gives an empty gallery.
	 */
	public class ImageAdapter extends BaseAdapter {
		ArrayList<byte[]> productImages = null;
	    private Context mContext;

	    
	    public ImageAdapter(Context c, ArrayList<byte[]> images) {
			mContext = c;
			this.productImages = images;
		}

	    public int getCount() {
	        return productImages.size();
	    }

	    /**
	     * getItem and getItemId both return the position itself rather than the picture bytes.
	     */
	    public Object getItem(int position) {
	        return position;
	    }

	    public long getItemId(int position) {
	        return position;
	    }

	    /**
	     * convertView is never used: each call creates a new ImageView and decodes the bytes
	     * again, framed and sized to its content.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView i = new ImageView(mContext);

	        i.setImageBitmap(BitmapFactory.decodeByteArray(productImages.get(position), 0,
					productImages.get(position).length));
	        i.setAdjustViewBounds(true);
	        i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        i.setBackgroundResource(R.drawable.picture_frame);
	        return i;
	    }
	}
	
	/**
	 * Each switcher image fills its parent on black, scaled to fit while keeping its aspect ratio.
	 */
	public View makeView() {
        ImageView i = new ImageView(context);
        i.setBackgroundColor(Color.BLACK);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        return i;
    }

}
