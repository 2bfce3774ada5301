package com.galsario.remote.tracking;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUploader {
    
    private static final String TAG = "TrackingAgent";
    private final static boolean DEBUG = false;
    
    public static String upload(String url, File file) {
        String result = "0";
        
        final String boundary = "0xKhTmLdOuNdArY";
            
        try {
	        URL url_post = new URL(url);
	        HttpURLConnection httpURLConnection = (HttpURLConnection)url_post.openConnection();
	        
	        httpURLConnection.setDoOutput(true);
	        httpURLConnection.setDoInput(true);
	        httpURLConnection.setUseCaches(false);
	        httpURLConnection.setRequestMethod("POST");
	        
	        httpURLConnection.setRequestProperty("connection", "Keep-Alive");
	        httpURLConnection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
	        httpURLConnection.setRequestProperty("Charsert", "UTF-8");
	        httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
	        
	        DataOutputStream out = new DataOutputStream(httpURLConnection.getOutputStream());
	        StringBuilder sb = new StringBuilder();
	        
	        sb.append("--");
	        sb.append(boundary);
	        sb.append("\r\n");
	        sb.append("Content-Disposition: form-data;name=\"Action\"");
	        sb.append("\r\n");
	        sb.append("\r\n");
	        sb.append("FileUL");
	        sb.append("\r\n");
	        sb.append("--");
	        sb.append(boundary);
	        sb.append("\r\n");
	        sb.append("Content-Disposition: form-data;name=\"myfile\";filename=\"" + file.getName() + "\"");
	        sb.append("\r\n");
	        sb.append("Content-Type:application/octet-stream");
	        sb.append("\r\n");
	        sb.append("\r\n");
	        
	        String _sb = sb.toString();
	        byte[] before_file = _sb.getBytes();
	        
	        	byte[] end_data = ("\r\n--" + boundary + "--\r\n").getBytes();
	            out.write(before_file);
	            
	            DataInputStream dis = new DataInputStream(new FileInputStream(file));
	            byte[] buffer = new byte[1024];
	            int count = -1;
	            while((count = dis.read(buffer)) != -1) {
	            	out.write(buffer, 0, count);
	            }
	            
	            out.write("\r\n".getBytes());
	            dis.close();
	            out.write(end_data);
	            out.flush();
	            out.close();

	            BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
	            
	            String line;
	            line = reader.readLine();
	            
	            if(line != null) {
	            	result = line;
	            }
        }  
        catch(Exception e) {
            Log.e(TAG, "HttpPostUtil::upload " + e.toString());
        }
        
        return result;
    }

}
