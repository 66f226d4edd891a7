/*
 * Logs a user into a shop web API and opens GoodsMain when the reply's status is "success". On
 * create it reads a saved username and MD5 hex password from the "userInfo" preferences and, if
 * both exist, sends them from a background thread. The button path hashes the typed password with
 * makeMD5, sends the same request, and on success saves both values so the next launch can skip
 * the form. Network work runs off the main thread, and each UI change is posted back with
 * runOnUiThread. The options menu switches to other screens and closes this one.
 */
package com.example.administrator.domainweb;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // The thread policy logs disk and other main-thread violations; the VM policy logs leaked
        // SQLite and closable objects and, through penaltyDeath, ends the process when one is
        // found.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder() .detectDiskReads() .detectDiskWrites() .detectAll() .penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder() .detectLeakedSqlLiteObjects() .detectLeakedClosableObjects() .penaltyLog().penaltyDeath().build());

        SharedPreferences sharedPreferences = getSharedPreferences("userInfo",0);
        String name=sharedPreferences.getString("username","");
        String password=sharedPreferences.getString("password","");

        // On first launch getString returns the "" default for both keys, so auto-login is skipped
        // until a successful manual login has stored them.
        if(name.length()>0&&password.length()>0){
            new Thread(new Runnable() {
                @Override
                public void run() {
            try {
                HttpClient httpClient = new DefaultHttpClient(); //创建连接对象
                // The stored password is already the MD5 hex written by the button path, so it is
                // appended unchanged; only the username is URL-encoded.
                String url = "http://www.shop.example/app/wap/index.php?url=api&para=login&username="+URLEncoder.encode(name, "UTF-8")+"&password="+password; //指定获取的地址
                HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResponse = httpClient.execute(httpGet);//开始
                if (httpResponse.getStatusLine().getStatusCode() == 200) { //代表成功连接
                    String result = EntityUtils.toString(httpResponse.getEntity()); //获取数据
                    JSONObject loginJson = new JSONObject(result);
                    String status = loginJson.getString("status");// /获取指定地址上对应json文件包含的数据
                    // Any other status, a non-200 code, or an exception (the catch is empty)
                    // leaves the form on screen with no message.
                    if(status.equals("success")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                        Intent yjct_intent=new Intent();
                        yjct_intent.setClass(LoginActivity.this,GoodsMain.class);//跳转
                        startActivity(yjct_intent);
                        LoginActivity.this.finish();
                            }
                        });
                    }
                }
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {  }
                }
            }).start();
        }

        Button Btn1 = findViewById(R.id.button1);
        Btn1.setOnClickListener(new android.view.View.OnClickListener(){

            @Override
            public void onClick(View v) {
                EditText edit_username_et = findViewById(R.id.username);
                EditText edit_password_et = findViewById(R.id.password);
                String edit_username = edit_username_et.getText().toString().trim();
                String edit_password = edit_password_et.getText().toString().trim();

                // Inputs are trimmed first, so a field holding only spaces counts as empty; the
                // username is checked first, so at most one toast appears per click.
                if (edit_username.length()==0){
                    Toast.makeText(LoginActivity.this,"请输入用户名",Toast.LENGTH_SHORT).show();
                }
                else if (edit_password.length()==0){
                    Toast.makeText(LoginActivity.this,"请输入密码",Toast.LENGTH_SHORT).show();
                }
                else{
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                    try{
                        String get_password = makeMD5(edit_password);
                        HttpClient loginClient= new DefaultHttpClient(); //创建连接对象
                        String editurl = "http://www.shop.example/app/wap/index.php?url=api&para=login&username="+URLEncoder.encode(edit_username, "UTF-8")+"&password="+get_password; //指定获取的地址
                        HttpGet loginGet = new HttpGet(editurl);
                        HttpResponse loginResponse = loginClient.execute(loginGet);//开始
                        if (loginResponse.getStatusLine().getStatusCode()==200){ //代表成功连接
                            String loginresult= EntityUtils.toString(loginResponse.getEntity()); //获取数据
                            JSONObject loginJson = new JSONObject(loginresult);
                            // Declared final so the UI runnable can read it; a reply without a
                            // "status" key throws JSONException, which lands in the catch and
                            // shows the failure toast.
                            final String login_status = loginJson.getString("status");// /获取指定地址上对应json文件包含的数据
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                            if (login_status.equals("success")){

                                //存入配置文件中 读取用于前面进行自动登入功能
                                SharedPreferences mySharedPreferences= getSharedPreferences("userInfo", MODE_PRIVATE);
                                SharedPreferences.Editor editor = mySharedPreferences.edit();
                                editor.putString("username", edit_username);
                                editor.putString("password", get_password);
                                // commit writes synchronously, so the values are on disk before
                                // GoodsMain starts and this activity finishes.
                                editor.commit();

                                Intent yjct_intent=new Intent();
                                yjct_intent.setClass(LoginActivity.this,GoodsMain.class);//跳转
                                startActivity(yjct_intent);
                                LoginActivity.this.finish();
                            } else {
                                Toast.makeText(LoginActivity.this,"用户名或密码不正确",Toast.LENGTH_SHORT).show();
                            }
                                }
                            });
                        }
                        // Reached only when no exception was thrown earlier in the try block.
                        loginClient.getConnectionManager().shutdown();
                    }catch (Exception e) {
                        // Covers connection errors, unparsable JSON and encoding failures; the
                        // toast must be posted to the UI thread because this code runs on the
                        // worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                        }
                    }).start();
                }
            }
        });
    }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_main, menu);
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();

            // The yjct item is consumed here without any action.
            if(id == R.id.yjct){
                return true;
            }

            //noinspection SimplifiableIfStatement
            if (id == R.id.action_settings) {
                Intent yjct_intent=new Intent();
                yjct_intent.setClass(LoginActivity.this,MainActivity.class);//跳转
                startActivity(yjct_intent);
                // Finishing removes the login screen from the back stack, so Back from the opened
                // screen does not return here.
                this.finish();
            }
            else if(id == R.id.about){
                Intent about_intent=new Intent();
                about_intent.setClass(LoginActivity.this,AboutActivity.class);//跳转
                startActivity(about_intent);
                this.finish();
            }else{
                return super.onOptionsItemSelected(item);
            }
            return true;
        }
    /**

     * MD5加密 生成十六进制md5码（不补前导零）

     * @param inStr

     *            待加密的字符串

     * @return 返回十六进制md5码，失败时返回原字符串

     */

    public String makeMD5(String inStr){

        String md5;

        try{

            MessageDigest md = MessageDigest.getInstance("MD5");

            // getBytes uses the platform default charset, so the hash of a non-ASCII password
            // depends on that encoding.
            md.update(inStr.getBytes());

            // Signum 1 reads the 16 digest bytes as an unsigned number, so toString(16) never
            // yields a minus sign; a digest whose first byte is 0x0a gives a 31-character string
            // starting with "a".
            BigInteger bigInt = new BigInteger(1, md.digest());

            md5 = bigInt.toString(16);

        }catch (Exception e){

            e.printStackTrace();

            // On failure the plain input is returned, and the caller then sends and stores that
            // value as the password.
            md5 = inStr;

        }

        return md5;

    }
    }
