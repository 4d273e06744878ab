package com.example.aarmsdoctorapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Captures a photo for the appointment whose AID arrives in the "aid" extra. It stores the photo
 * on the server as the prescription image of that appointment's patient and doctor.
 */
public class CameraPhotoCapture extends Activity{
	static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;	
    static TextView imageDetails = null;
    public static ImageView showImg = null;
    Uri imageUri = null;
    /**
     * This cursor is static and shared. convertImageUriToFile leaves it on the captured image's
     * row, and LoadImagesFromSDCard.onPostExecute later reads the file path from it, so that order
     * must hold.
     */
    static Cursor cursor = null;
    
    /*Value from Previous*/
    static String aidvalue;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_photo_capture);
		
		Bundle extras = getIntent().getExtras();		
	    
	    if(extras != null)
	    {
	    	aidvalue = extras.getString("aid");	    	
	        imageDetails = (TextView) findViewById(R.id.imageDetails);
	        showImg = (ImageView)findViewById(R.id.showImg);
	       
	        // Click event on Photo button 
	        Button photo = (Button) findViewById(R.id.photo);
	        photo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				String fileName = "Camera_Example.jpg";
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, fileName);
				values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
				// An empty MediaStore row is inserted first so its URI can go in EXTRA_OUTPUT. The
				// camera then writes the full-size picture there. Each tap adds a new row.
				imageUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);     
				
				// Create the camera_intent ACTION_IMAGE_CAPTURE it will open the camera for capture the image
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
				// Store the image 
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);        
				 // Fire that intent for capture image
				startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE); 
				 }
	          });
	    }
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
	        	Log.w("Error connection", "trace" );
	        	String imgid = convertImageUriToFile(imageUri, this);
	        	Log.w("Error connection", "trace2" );
	        	// convertImageUriToFile returns "0" when no row was found or the lookup failed.
	        	if(Integer.parseInt(imgid) == 0)
	    		{
	        		Log.w("Error connection", "tracealt1" );
	        		Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
	    		}
	    		else
	    		{
	    			Log.w("Error connection", "tracealt" );
	    			LoadImagesFromSDCard task = new LoadImagesFromSDCard();
		            task.execute(new String[] { imgid });
	    		}
			}
			else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
			}
			else {
				Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	// Define the convertImageUriToFile() method
	// this method is used to get the captured image details like image name, id, path, 
	// and finally return the image id 
	public static String convertImageUriToFile (Uri imageUri, Activity activity)  {
		// Returns the image's _ID as a decimal string. It returns "0" on an empty result or on any
		// exception, which is logged and swallowed.
		int imageID = 0;
		try { 
		// imageUri           : the path for image 
		// projImage          : used to get the id, path, 
		// columnIndex        : will get the column index of _ID of image
		// columnIndex_Thumb  : will get the column index of _ID of thumb image 
		// file_ColumnIndex   : will get the column index of _Data of image
		// capturedImageDetails: will get the complete details of captured image
		// size               : will get the number of matching rows
		// thumbID            : will get the _ID of thumb image  
			
			String[] projImage = { MediaStore.Images.Media.DATA,
								   MediaStore.Images.Media._ID ,
								   MediaStore.Images.Media._ID ,
							       MediaStore.Images.Media.ORIENTATION,
								 };
					 
			// managedQuery ties this cursor to the activity's lifecycle. moveToFirst below leaves
			// it on the first row for later reads.
			cursor = activity.managedQuery( imageUri,
								 projImage,
								 null,
								 null,
								 null);  
						 
			// Both indexes look up _ID, so thumbID always equals imageID.
			int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			int columnIndex_Thumb = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			int file_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  
			int size =cursor.getCount();
			
			String capturedImageDetails ="";
			int thumbID = 0;
			String Path="" ;	
			// Retrieves all the information of captured image and display the details 
			if( size == 0){ imageDetails.setText("No Image"); } 
			else {
				if (cursor.moveToFirst()) {
				imageID     = cursor.getInt(columnIndex);
		
				thumbID = cursor.getInt(columnIndex_Thumb);
			
				Path = cursor.getString(file_ColumnIndex);
					
				capturedImageDetails = " CapturedImageDetails : \n\n"
								+" ImageID :"+imageID+"\n"
								+" ThumbID :"+thumbID+"\n"
								+" Path :" +Path+ "\n";
					  
				// Show Captured Image detail
				imageDetails.setText( capturedImageDetails );
				}
			}	
		} catch(Exception ex){
			Log.w("Error connection","trace" + ex.getMessage());
		}   
		
		return ""+imageID;
	}
	
	// Class with extends AsyncTask class
	public class LoadImagesFromSDCard extends AsyncTask<String, Void, Void>
	{
	    /**
	     * Decodes the captured image by its ID, shows a 170x170 copy, then starts the upload.
	     */
	    private ProgressDialog progressDialog = new ProgressDialog(CameraPhotoCapture.this);
	    Bitmap mBitmap;

	    @Override
	    protected void onPreExecute() { 
	        // NOTE: You can call UI Element here.
	        //Start Progress Dialog (Message)
	        progressDialog.setMessage("Loading image from Sdcard..");
	        progressDialog.show();
	    }


	    // Call after onPreExecute method
	    @Override
	    protected Void doInBackground(String... urls) {
	    	Log.w("Error connection", "trace12");
	        try
	        {	        	
		        // Resize Captured Image
	        	Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + urls[0]);
	        	
	        		        	
	        	// The image is loaded through the content URI built from its numeric ID, not from
	        	// the file path.
	        	final Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
	        	  if (bitmap != null) {
	                  // Create the scaled bitmap using desired size.
	    			 int width = 170, height = 170;
	    			 boolean filter = true;
	                  // The image is stretched to 170x170 whatever its aspect ratio. The full-size
	                  // bitmap is recycled right after to free its memory.
	                  final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, filter);

	                  bitmap.recycle();

	                  if (scaledBitmap != null) {
	                      // Save the scaled bitmap in a member variable to be used in
	                      // onPostExecute.
	                      mBitmap = scaledBitmap;
	                    }
	        	  			
	        	  }
	        }
	        catch (IOException e) {
	        	 Log.w("Error connection", "trace" );
	             // Only an IOException cancels. onCancelled then runs instead of onPostExecute, so
	             // nothing is uploaded. A null decode leaves mBitmap null but still goes on to the
	             // upload.
	             cancel(true);
	            }
	         return null;
	    }

	    @Override
	    protected void onCancelled() {
	        progressDialog.dismiss();
	    }

	    @Override
	    protected void onPostExecute(Void unused) {
	        //Close progress dialog
	        progressDialog.dismiss();
	        // The upload uses the original file at the cursor's DATA path, not the scaled bitmap.
	        // The cursor must still be on the row convertImageUriToFile moved to.
	        int file_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        String Path = cursor.getString(file_ColumnIndex);
	        Log.w("Error connection", "trace" + Path);	
	        SaveImageToServer task = new SaveImageToServer();
            task.execute(new String[] { Path });		        		       
			
			if(mBitmap != null)
				showImg.setImageBitmap(mBitmap);
	    }			

	}
	
	/**
	 * Saves the captured file as the prescription image for the patient and doctor of aidvalue's
	 * appointment.
	 */
	public class SaveImageToServer extends AsyncTask<String, Void, Void>
	{
	    private ProgressDialog progressDialog = new ProgressDialog(CameraPhotoCapture.this);	   

	    @Override
	    protected void onPreExecute() { 
	        // NOTE: You can call UI Element here.
	        //Start Progress Dialog (Message)
	        progressDialog.setMessage("Saving image in Server..");
	        progressDialog.show();
	    }


	    // Call after onPreExecute method
	    @Override
	    protected Void doInBackground(String... urls) {
	    	
	         Connection conn = null;
	        try
	        {	        	
	    	
	    	String	driver = "net.sourceforge.jtds.jdbc.Driver";
		      Class.forName(driver).newInstance();
		      String connString = "jdbc:jtds:sqlserver://203.0.113.10;instance=SQLEXPRESS;DatabaseName=W2WConnect";
		      String username =  "sa";
		      String password = "YOUR_DB_PASSWORD";
		      conn = DriverManager.getConnection(connString,username,password);
		      Statement stmt = conn.createStatement();
		      
		      // This single T-SQL batch looks up the patient and doctor IDs for the AID, then
		      // counts their prescription rows. A non-numeric aidvalue throws and shows the error
		      // toast. The loop keeps the last row's count.
		      ResultSet reset = stmt.executeQuery("declare @PRegID int declare @DRegID int select @PRegID = PRegID, @DRegID = DRegID from DPAppointmentTable where AID = " + Integer.parseInt(aidvalue) + " select count(*) from PrescriptionTable where PRegID = @PRegID and DRegID = @DRegID");
		      int res = 0;
		      
		      while(reset.next())
		      {
		    	  res = Integer.parseInt(reset.getString(1));
		      }
			
		      // insert a new prescription image if none exists yet, otherwise replace it
		      if(res == 0)
				{
					File imgfile = new File(urls[0]);
				 	FileInputStream fin = new FileInputStream(imgfile);					 								
					
					PreparedStatement pre = conn.prepareStatement("declare @PRegID int declare @DRegID int select @PRegID = PRegID, @DRegID = DRegID from DPAppointmentTable where AID = " + Integer.parseInt(aidvalue) + " "
															+" insert into PrescriptionTable (PRegID, DRegID, PrescriptionImage) values (@PRegID, @DRegID, ?)");
					// The file length is cast to int, so this holds only for files under 2^31
					// bytes.
					pre.setBinaryStream(1, fin, (int)(imgfile.length()));
					pre.executeUpdate();					
					
					pre.close();
					fin.close();
					
				}
				else
				{
					File imgfile = new File(urls[0]);
				 	FileInputStream fin = new FileInputStream(imgfile);					 								
					
					// This replaces the image on every prescription row of that patient and doctor
					// pair, not just one row.
					PreparedStatement pre = conn.prepareStatement("declare @PRegID int declare @DRegID int select @PRegID = PRegID, @DRegID = DRegID from DPAppointmentTable where AID = " + Integer.parseInt(aidvalue) + " "
															+"  update PrescriptionTable set PrescriptionImage = ? where PRegID = @PRegID and DRegID = @DRegID");
					pre.setBinaryStream(1, fin, (int)(imgfile.length()));
					pre.executeUpdate();					
					
					pre.close();
					fin.close();
	    			  
				}		  		 		 		  
					
				runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}
				});
					
	 
	        }
	        catch(Exception ex){
	    		// Any failure ends here with the error toast, including a missing file or a bad
	    		// AID. Success shows nothing beyond the dialog closing.
	    		Log.w("Error connection","trace" + ex.getMessage());
	    		runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(CameraPhotoCapture.this, "Error while saving image !", Toast.LENGTH_LONG).show();
				}
				});
	    			}
	         finally
	         {
	         	try { if (conn != null) conn.close(); } catch (Exception e) {}
	         }
	         return null;
	    }

	    @Override
	    protected void onPostExecute(Void unused) {
	        //Close progress dialog
	        progressDialog.dismiss();	        		       			        	
	    }			

	}
}
