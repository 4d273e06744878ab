/*
 * Registers a doctor account from a form. The click handler validates the fields on the UI thread,
 * builds an HTML activation mail and passes it to SendMailTask. That task checks the remote
 * registration table for the email, inserts an inactive row and then sends the mail. If sending
 * fails, it deletes the row again. The specialization field is filled from the spinner, except
 * when "Others" is chosen, which reveals it for free text.
 */
package com.example.aarmsdoctorapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class RegistrationActivity extends Activity implements AdapterView.OnItemSelectedListener{

	/**
	 * Looked up once in onCreate; specEdit is the reg_ddl field that onItemSelected writes into or
	 * reveals.
	 */
	private EditText nameEdit;
	private EditText emailEdit;
	private EditText contactnoEdit;
	private EditText cityEdit;
	private EditText areaEdit;
	private EditText pwdEdit;
	private EditText specEdit;
	/**
	 * Login handed to the mail session by the Authenticator in createSessionObject.
	 */
	private static final String username = "noreply@doctorapp.example";
	private static final String password = "YOUR_MAIL_PASSWORD";
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		
		nameEdit = (EditText)findViewById(R.id.reg_name);
		emailEdit = (EditText)findViewById(R.id.reg_email);
		contactnoEdit = (EditText)findViewById(R.id.reg_contactno);
		cityEdit = (EditText)findViewById(R.id.reg_city);
		areaEdit = (EditText)findViewById(R.id.reg_area);
		pwdEdit = (EditText)findViewById(R.id.reg_password);
		specEdit = (EditText)findViewById(R.id.reg_ddl);
		
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		spinner.setOnItemSelectedListener(this);
		
		// Spinner Drop down elements
		List<String> categories = new ArrayList<String>();
		categories.add("Allergist or Immunologist");
		categories.add("Anesthesiologist");	
		categories.add("Cardiologist");
		categories.add("Dermatologist");
		categories.add("Gastroenterologist");
		categories.add("Hematologist/Oncologist");
		categories.add("Internal Medicine Physician");
		categories.add("Nephrologist");
		categories.add("Neurologist");
		categories.add("Neurosurgeon");
		categories.add("Obstetrician");
		categories.add("Gynecologist");
		categories.add("NurseMidwifery");
		categories.add("Occupational Medicine Physician");
		categories.add("Ophthalmologist");
		categories.add("Oral and Maxillofacial Surgeon");
		categories.add("Orthopaedic Surgeon");
		categories.add("Otolaryngologist");
		categories.add("Pathologist");
		categories.add("Pediatrician");
		categories.add("Plastic Surgeon");
		categories.add("Podiatrist");
		categories.add("Psychiatrist");
		categories.add("Pulmonary Medicine Physician");
		categories.add("Radiation Onconlogist");
		categories.add("Diagnostic Radiologist");
		categories.add("Rheumatologist");
		categories.add("Urologist");
		// onItemSelected compares against this exact literal to decide whether to show the
		// free-text field, so both spellings must stay in step.
		categories.add("Others");
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		spinner.setAdapter(dataAdapter);
		
		Button btnregister = (Button) findViewById(R.id.btnRegister);
		btnregister.setOnClickListener(new View.OnClickListener() {	     
			public void onClick(View v) {
				// Checks run in a fixed order and stop at the first failure, which focuses that
				// field and sets its error. The contact number needs at least 10 characters. The
				// email is tested for emptiness early but for format only after the password.
				if(nameEdit.getText().toString().length() == 0 )
				{
					nameEdit.requestFocus();
					nameEdit.setError( "Name is required!" );  
				}
				else if(specEdit.getText().toString().length() == 0 )
				{
					specEdit.requestFocus();
					specEdit.setError( "Specialization is required!" );  
				}
				else if(areaEdit.getText().toString().length() == 0 )
				{
					areaEdit.requestFocus();
					areaEdit.setError( "Area is required!" );  
				}
				else if(cityEdit.getText().toString().length() == 0 )
				{
					cityEdit.requestFocus();
					cityEdit.setError( "City is required!" );  
				}
				else if(contactnoEdit.getText().toString().length() == 0 )
				{
					contactnoEdit.requestFocus();
					contactnoEdit.setError( "Contact No. is required!" );  
				}
				else if(contactnoEdit.getText().toString().length() < 10 )
				{
					contactnoEdit.requestFocus();
					contactnoEdit.setError( "Invalid Contact No. !" );  
				}
				else if(emailEdit.getText().toString().length() == 0 )
				{
					emailEdit.requestFocus();
					emailEdit.setError( "Email ID is required!" );  
				}
				else if(pwdEdit.getText().toString().length() == 0 )
				{
					pwdEdit.requestFocus();
					pwdEdit.setError( "Password is required!" );  
				}
				else if(!isEmailValid(emailEdit.getText().toString()))
				{
					emailEdit.requestFocus();
					emailEdit.setError( "Wrong Email ID!" );  
				}
				else
				{
					String name = nameEdit.getText().toString();
					String email = emailEdit.getText().toString().trim();
					String contactno = contactnoEdit.getText().toString().trim();
					String subject = "Doctor App";
					String message = "Hello "+TextUtils.htmlEncode(name)+",<br />&nbsp;&nbsp;&nbsp;&nbsp;You have successfully registered with Doctor App, please <a href='http://www.doctorapp.example/AndroidDoctorAppRegistration.aspx?E="+Uri.encode(email, "@")+"&C="+Uri.encode(contactno)+"'>click here</a> to activate your account. <br /><br />Regards,<br />Medix Team";
					// This only builds the message and starts the task; the task reads the form
					// again for the insert.
					sendMail(email, subject, message);
				}
			}
		});
	}
	
	public boolean isEmailValid(String email)
	{
	    boolean isValid = false;
	    String expression = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{1,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{1,25})+";
	    CharSequence inputStr = email.trim();

	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(inputStr);
	    if (matcher.matches()) 
	    {
	        isValid = true;
	    }
	    return isValid;
	}
	/**
	 * If building the message throws, the error is only printed and no task starts, so nothing is
	 * registered and the user gets no message.
	 */
	private void sendMail(String email, String subject, String messageBody) {
	    Session session = createSessionObject();

	    try {
	        Message message = createMessage(email, subject, messageBody, session);
	        // The message travels as the task parameter and is sent only after the insert
	        // succeeds.
	        new SendMailTask().execute(message);
	    } catch (AddressException e) {
	        e.printStackTrace();
	    } catch (MessagingException e) {
	        e.printStackTrace();
	    } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private Message createMessage(String email, String subject, String messageBody, Session session) throws MessagingException, UnsupportedEncodingException {
	    Message message = new MimeMessage(session);
	    // The From address carries a display name, which is where UnsupportedEncodingException can
	    // come from. The recipient uses the email as both address and display name.
	    message.setFrom(new InternetAddress("noreply@doctorapp.example", "Medix App"));
	    message.addRecipient(Message.RecipientType.TO, new InternetAddress(email, email));
	    message.setSubject(subject);
	    // Sent as text/html so the link and line breaks in the body render.
	    message.setContent(messageBody, "text/html");
	    return message;
	}

	/**
	 * Builds a new session for each call: authenticated SMTP with STARTTLS on port 587. The
	 * Authenticator supplies the class constants when the transport asks for them.
	 */
	private Session createSessionObject() {
	    Properties properties = new Properties();
	    properties.put("mail.smtp.auth", "true");
	    properties.put("mail.smtp.starttls.enable", "true");
	    properties.put("mail.smtp.host", "smtp.gmail.com");
	    properties.put("mail.smtp.port", "587");
	    
	    return Session.getInstance(properties, new Authenticator() {
	        protected PasswordAuthentication getPasswordAuthentication() {
	            return new PasswordAuthentication(username, password);
	        }
	    });
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
		// On selecting a spinner item
		String item = parent.getItemAtPosition(position).toString();
		
		// This is the same view as specEdit. For a listed speciality, writing the name into it
		// lets the required-field check pass without typing.
		EditText spec = (EditText)findViewById(R.id.reg_ddl);
		if(item.equals("Others"))
		{
			spec.getText().clear();
			spec.setVisibility(View.VISIBLE);
			spec.requestFocus();
		}
		else
		{
			spec.setText(item);
			spec.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {}
	
	/**
	 * Performs the duplicate check, insert and send in one background run, reporting each outcome
	 * through a toast on the UI thread.
	 */
	private class SendMailTask extends AsyncTask<Message, Void, Void> {
        private ProgressDialog progressDialog;

        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so it stays up until the database and mail steps have all finished.
            progressDialog = ProgressDialog.show(RegistrationActivity.this, "Please wait", "It may take few moments.", true, false);
        }

        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
        }

        @Override
        protected Void doInBackground(Message... messages) {
 
            Connection conn = null;
        		try {
                	String driver = "net.sourceforge.jtds.jdbc.Driver";
                	Class.forName(driver).newInstance();
                	String connString = "jdbc:jtds:sqlserver://203.0.113.10;instance=SQLEXPRESS;DatabaseName=W2WConnect;";
                	String username = "YOUR_DB_USER";
                	String password = "YOUR_DB_PASSWORD";
                	conn = DriverManager.getConnection(connString,username,password);
                	
                	// The fields are read again here, so the insert uses their contents at the
                	// time the task runs.
                	final EditText nametext = (EditText) findViewById(R.id.reg_name);
                	final EditText spectext = (EditText)findViewById(R.id.reg_ddl);
                	final EditText areatext = (EditText) findViewById(R.id.reg_area);
                	final EditText citytext = (EditText) findViewById(R.id.reg_city);
                	final EditText contactnotext = (EditText) findViewById(R.id.reg_contactno);
                	final EditText emailtext = (EditText) findViewById(R.id.reg_email);
                	final EditText pwdtext = (EditText) findViewById(R.id.reg_password);
                    
                	// Any row with the same trimmed email blocks registration; checkdb only
                	// records whether at least one row came back.
                	PreparedStatement stmt = conn.prepareStatement("select Email_ID from W2W_Registration where Email_ID = ?");
                	stmt.setString(1, emailtext.getText().toString().trim());
                	final ResultSet reset = stmt.executeQuery();
                    int checkdb = 0;
    				while(reset.next())
    				{
    					checkdb = 1;
    				}
    				if(checkdb == 1)
    				{
    					runOnUiThread(new Runnable() {
    					    public void run() {
    								Toast.makeText(RegistrationActivity.this, "EmailID already exists please try with another one !", Toast.LENGTH_LONG).show();}});
    				}
    				else
    				{
    					try
    					{
    						// The account is stored as Profession 'Doctor' with IsActive 0. Every
    						// value is trimmed, including the password.
    						PreparedStatement stmt1 = conn.prepareStatement("insert into W2W_Registration (First_Name, specialization, Location, City, Mobile_No, Email_ID, Password, Profession, IsActive)values(?, ?, ?, ?, ?, ?, ?, 'Doctor', 0)");
    						stmt1.setString(1, nametext.getText().toString().trim());
    						stmt1.setString(2, spectext.getText().toString().trim());
    						stmt1.setString(3, areatext.getText().toString().trim());
    						stmt1.setString(4, citytext.getText().toString().trim());
    						stmt1.setString(5, contactnotext.getText().toString().trim());
    						stmt1.setString(6, emailtext.getText().toString().trim());
    						stmt1.setString(7, pwdtext.getText().toString().trim());
    						stmt1.executeUpdate();
    						stmt1.close();
    					
    						
    						try {
    				            // Sending comes after the insert so that a send failure can be
    				            // undone by deleting the row.
    				            Transport.send(messages[0]);
    						runOnUiThread(new Runnable() {
    						    public void run() {
    								Toast.makeText(RegistrationActivity.this, "Successfully Registered, Please login to your mail and activate !", Toast.LENGTH_LONG).show();
    								// This already runs on the UI thread, so the nested call
    								// executes at once and clears the form right after the toast.
    								runOnUiThread(new Runnable() {
    		    							public void run() {
    		    								nametext.getText().clear();
    		    								spectext.getText().clear();
    		    								areatext.getText().clear();
    		    								citytext.getText().clear();
    		    								contactnotext.getText().clear();
    		    								emailtext.getText().clear();
    		    								pwdtext.getText().clear();
    		    							}});
    								}});
    				        } catch (MessagingException e) {
    				        	// Removes the row just inserted, matched by email. Since the
    				        	// duplicate check found no earlier row with this email, only the
    				        	// new one is affected and the address can be registered again.
    				        	PreparedStatement stmt2 = conn.prepareStatement("delete from W2W_Registration where Email_ID = ?");
    				        	stmt2.setString(1, emailtext.getText().toString().trim());
    				        	stmt2.executeUpdate();
    				        	stmt2.close();
    				        	runOnUiThread(new Runnable() {
    		    				    public void run() {
    		    							Toast.makeText(RegistrationActivity.this, "Error while sending activation mail !", Toast.LENGTH_LONG).show();}});
    				        }
    					}
    					catch(Exception e)
    					{
    						runOnUiThread(new Runnable() {
    		    				    public void run() {
    		    							Toast.makeText(RegistrationActivity.this, "Error while registration !", Toast.LENGTH_LONG).show();}});
    					}
                    	
    				}
    				// Closed only on the normal path; the finally block below still closes the
    				// connection.
    				reset.close();
                	
                	
            }catch (Exception e) {
            	// Catches connection, driver or duplicate-query failures before anything was
            	// inserted.
            	runOnUiThread(new Runnable() {
				    public void run() {
							Toast.makeText(RegistrationActivity.this, "Error while registration !", Toast.LENGTH_LONG).show();}});
            }
            finally {
            	// Close errors are swallowed so they cannot override the toast already posted.
            	try { if (conn != null) conn.close(); } catch (Exception e) {}
            }
            return null;
        }
	}
}
