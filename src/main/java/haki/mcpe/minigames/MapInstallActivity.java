package haki.mcpe.minigames;

import android.Manifest;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MapInstallActivity extends AppCompatActivity implements DialogWindowFragment.DialogWindowFragmentListener {

    public Handler mhandler;
    private Ad ad;
    private Button installMapButton;
    private ProgressBar progressBar;
    private Button startGameButton;
    private TextView textViewInstalled;
    private ImageView mapImg;
    private Resources resources;
    private  String mapId;
    private InputStream zipFile;
    private ZipEntry zipEntry;
    private ZipInputStream zip;
    private File dir;
    private  String zipName;
    private  String zipExt;
    private String mapImgName;
    /**
     * One buffer for each screen, so an install on a recreated screen does not share it.
     */
    private byte[] bufferZipData =new byte[1024];
    private InterstitialAd mInterstitialAd;
    private FileChannel fileChannel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Корректное обновление стилей темы
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        //получаем id карты из интента
        mapId = getIntent().getStringExtra("mapId");
        setZipName(mapId);


       //явно указываем макет, который будем рисовать
        setContentView(R.layout.activity_install_map);

        //активити готова, теперь готовим ссылки на компоненты

        // запросим права для конкретной активити

        requiredPermsForApp = new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };



        //инициируем экземпляр рекламы
        AdView mAdView = findViewById(R.id.bannerThreeView);
        ad = new Ad(mAdView,this);
        ad.showBannerAd();

        //ссылки на компоненты для загрузки карты
        installMapButton = findViewById(R.id.install_map);
        progressBar = findViewById(R.id.extractZip);
        textViewInstalled = findViewById(R.id.install_process);
        startGameButton=findViewById(R.id.installed_started);
        mapImg = findViewById(R.id.mapimg);
        mapImg.setImageResource(getResources().getIdentifier(mapImgName, "drawable", getPackageName()));

        //ссылка на ресурсы для загрузки карты
        resources = getResources();

        //создадим обработчик сообщений из потока
        mhandler = new InstallMapHandler(installMapButton,resources,progressBar,textViewInstalled,startGameButton);

    }


    public void installMap(View view) {
        if(hasPermissions()){
            startMapInstall();
        }else{
            requestPermissionWithRational();
        }
    }


    //устанавливаем название игровой карты
    public void setZipName(String mId){
        //присваиваем название файла zip
        this.zipName= "mcmap"+ mId;
        this.zipExt = this.zipName + ".zip";
        this.mapImgName = "mapimg"+mId;
    }

    public void startMapInstall() {

        // Resets the bar so a repeated install starts from zero. The button is enabled again by
        // message 124 (or 123 after a failure), so installs can be run more than once.
        this.progressBar.setProgress(0);
        this.progressBar.setVisibility(View.VISIBLE);

        this.textViewInstalled.setVisibility(View.INVISIBLE);
        this.startGameButton.setVisibility(View.GONE);


        // стартуем поток установки карты
        new Thread(new Runnable() {

                @Override
                public void run() {

                    //стартуем состояние выполнения
                    MapInstallActivity.this.mhandler.sendMessage(mhandler.obtainMessage(121));

                    //папка миров Minecraft PE, в которую распаковываем карту
                    String path = Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftWorlds";

                    try{
                        // готовим к разархивации подготовленную карту и начинаем установку
                        int id = getResources().getIdentifier(zipName, "raw", getPackageName());
                        // The id is looked up by the name built in setZipName, so a raw resource
                        // with that exact name must exist.
                        zipFile = resources.openRawResource(id);
                        zip = new ZipInputStream(zipFile);

                        // делаем проход, чтобы узнать сколько файлов в архиве для вывода процесса пользователю
                        InputStream zipFileCount = resources.openRawResource(id);
                        ZipInputStream zipCount = new ZipInputStream(zipFileCount);
                        // Starts at 1, so the maximum is one more than the number of entries. For
                        // example, an archive with 3 entries gives size 4.
                        int size = 1;
                        ZipEntry zipEntryCount = zipCount.getNextEntry();
                        while (zipEntryCount != null) {
                            size++;
                            zipEntryCount = zipCount.getNextEntry();
                        }
                        zipCount.closeEntry();
                        zipCount.close();


                    // даем знать обработчику, сколько файлов будет установлено
                    mhandler.sendMessage(mhandler.obtainMessage(122,size,1));

                    // создаем директорию, в которую будем распаковывать ресурс
                    dir = new File(path);
                    // mkdirs creates the whole chain down to minecraftWorlds when it is missing.
                    if(!dir.exists()){
                        dir.mkdirs();
                    }

                    //запускаем итератор для поиска файлов
                    int lines = 1;
                    zipEntry = zip.getNextEntry();
                    while(zipEntry != null){


                        String fileName = zipEntry.getName();
                        // Entry names are joined onto the worlds folder as they appear in the
                        // archive, so the archive's folder layout becomes the world layout.
                        File fl = new File(path+"/"+fileName);



                        if(zipEntry.isDirectory()){
                            //если папка
                            fl.mkdir();
                            zipEntry = zip.getNextEntry();
                            lines++;
                        }else{

                            //если файл
                            File fmd = new File(fl.getParent());
                            fmd.mkdirs(); // создаем пути к файлу, который будем выгружать

                            // FileOutputStream truncates an existing file, so installing the same
                            // map again overwrites the files in the worlds folder.
                            FileOutputStream fl_zip = new FileOutputStream(fl); //создаем файл, в который будем выгружать содержимое

                            lines++;
                            //проходим циклом и вызволяем содержимое из zip в файл

                            int len;
                            // read returns -1 at the end of the current entry, not the archive, so
                            // this loop copies one file at a time. The 1024-byte buffer is reused
                            // for each chunk.
                            while ((len = zip.read(bufferZipData))>0){
                                fl_zip.write(bufferZipData,0,len);
                            }

                            //отправляем обработчику инфу для отрисовки
                            mhandler.sendMessage(mhandler.obtainMessage(122,size,lines));

                            //закрываем поток для файла zip
                            fl_zip.close();
                            //переходим на следующий файл в разархивации
                            zipEntry = zip.getNextEntry();
                        }
                    }//while проход по файлам

                        //закрываем поток для zip файла
                        zip.closeEntry();
                        zip.close();
                        zipFile.close();

                    //сообщаем обработчику, что установка завершена
                    MapInstallActivity.this.mhandler.sendMessage(mhandler.obtainMessage(124));

                    //запускаем диалоговое окно об установке
                    dialogSuccessInstall();

                    } catch (IOException e) {
                        //сообщаем обработчику, что установка не удалась
                        MapInstallActivity.this.mhandler.sendMessage(mhandler.obtainMessage(123));
                      }

                }//void run

            }).start();

    }

    // Диалоговое окно, что карта установлена, и предложение оценить приложение
    public void dialogSuccessInstall(){
        //вызываем диалоговое окно
        try{
            DialogWindowFragment dialog = new DialogWindowFragment();
            // The tag "dialogSuccessInstall" sends the positive answer to goRateApp and the
            // negative one to a toast.
            dialog.initialise(getString(R.string.rate_msg), getString(R.string.map_installed)
                    +"\n"+getString(R.string.rate_title),
                    "dialogSuccessInstall",R.string.rate_yes, R.string.rate_no);
            String dialogTag = "dialogSuccessInstallTag";
            dialog.show(getFragmentManager(), dialogTag);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    // секция запрос на права
    private ArrayList<String> deniedPerms = new ArrayList<>();
    private static final int MY_PERMISSIONS_REQUEST = 200;
    private String requiredPermsForApp[];

    //проверяем, что в приложении у нас есть все права на выполнение текущей операции в активити
    public boolean hasPermissions() {
        String[] requiredPermsForApp = getRequiredPermsForApp();
        for (String perm : requiredPermsForApp) {
            if (checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //вызываем с анализом по отклонению уже пользователем (проверяем, нужно ли показать пояснение)
    public void requestPermissionWithRational() {
        // Before any permission result deniedPerms is empty, so the first press goes straight to
        // the system request.
        if (deniedPerms.size() > 0) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPerms.get(0));
            if (showRationale) {
                String dialogTag = "permsDialog";

                String message = getString(R.string.denied_perms);
                String title = getString(R.string.attention);
                DialogWindowFragment dialog = new DialogWindowFragment();

                //запрос обрабатывается
                dialog.initialise(message, title, "requestPermissionWithRational");

                //выводим окошко
                dialog.show(getFragmentManager(), dialogTag);

            } else {
                //сам на запрос тут все проверено - запрашиваем конкретный запрос
                requestPerms();
            }

        } else {
            //сам на запрос тут все проверено - запрашиваем конкретный запрос
            requestPerms();
        }
    }

    //-- основной метод для продолжения плана выполнения - запрашиваем реальные разрешения в ОС Андроид --//

    // возвращаем для данной активити запрашиваемые разрешения
    public String[] getRequiredPermsForApp(){
        return this.requiredPermsForApp;
    }

    public void requestPerms() {
        // Below Android M there is no runtime request, so nothing is asked and no result callback
        // follows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(getRequiredPermsForApp(), MY_PERMISSIONS_REQUEST);
        }
    }

    //обработчик наших запросов на права доступа непосредственно к приложению
    //определим тут, что делать если пользователь выбрал "не спрашивать"
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {

        //анализ полученных разрешений
        boolean allPermsGranted;
        // Results count as granted only when the request code is ours and there is one result per
        // required permission. Otherwise, for example when the request was cancelled, this is
        // treated as not granted.
        if (grantResults.length == getRequiredPermsForApp().length &&
                requestCode == MY_PERMISSIONS_REQUEST) {
            //алгоритм сходу предполагает, что к запросу все права разрешены
            allPermsGranted = true;
            for (int n=0; n<grantResults.length; n++) {
                if (grantResults[n] == PackageManager.PERMISSION_DENIED) {

                    allPermsGranted = false;
                    // Denied names accumulate across attempts. Only the first one is later used
                    // for the rationale check.
                    deniedPerms.add(permissions[n]);

                }
            }
        } else {
            allPermsGranted = false;
        }

        //а если не все согласие по правам - по крайней мере пробуем в следующий раз еще запросить
        if (allPermsGranted) {
            startMapInstall();

            // Cleared after success, so a later rationale check never sees old denials.
            deniedPerms.clear();
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && deniedPerms.size() > 0) {
            //обработка отказа в правах
            boolean showRationale = shouldShowRequestPermissionRationale(deniedPerms.get(0));
            if (showRationale) {
                //сообщаем, что права не выданы
                Toast.makeText(this, R.string.denied_perms, Toast.LENGTH_LONG).show();
            } else {
                //пользователь запретил повторные запросы - предлагаем перейти в меню настроек
                showDialogRequestPermsFromSettings();
            }
        }

        // Still passes the result on to the base class after our own handling.
        super .onRequestPermissionsResult( requestCode, permissions, grantResults);
    }

    //выводящий пользовательское меню по запросу разрешения
    public void showDialogRequestPermsFromSettings() {

        String dialogTag = "permsDialog";

        String message = getString(R.string.perms_from_settings);
        String title = getString(R.string.attention);
        //проектирование диалога для запроса прав доступа
        DialogWindowFragment dialog = new DialogWindowFragment();

        dialog.initialise(message, title, "showDialogRequestPermsFromSettings");
        dialog.show(getFragmentManager(), dialogTag);

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == MY_PERMISSIONS_REQUEST){
            // Installs only when the permission was granted on the settings screen.
            if(hasPermissions())
                startMapInstall();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }




    //общий обработчик для диалоговых окон
    @Override
    public void onDialogPositiveClick(DialogFragment dialog, String whois) {

          // Each tag must match the string passed to initialise when that dialog was built.
          if (whois.equals("requestPermissionWithRational")) {
                //отправляем запрос на права
                requestPerms();
          }

          if (whois.equals("showDialogRequestPermsFromSettings")) {
                // Reuses MY_PERMISSIONS_REQUEST so onActivityResult can recognise the return from
                // the settings screen.
                startActivityForResult(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + getPackageName())), MY_PERMISSIONS_REQUEST);
          }

          if(whois.equals("dialogStartMcpe")){
             //нажал на старт MCPE во время диалога запуска программы (не надо ничего делать)
          }
        //если направил на диалог с оценкой
        if(whois.equals("dialogSuccessInstall")){
            //нажал что да хочу оценить
            goRateApp(this);
        }


    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog, String whois) {

        if (whois.equals("requestPermissionWithRational")) {

             Toast.makeText(this, R.string.denied_perms, Toast.LENGTH_LONG).show();
        }

        if (whois.equals("showDialogRequestPermsFromSettings")) {

            Toast.makeText(this, R.string.denied_perms, Toast.LENGTH_LONG).show();
        }

        //если отказался оценить приложение
        if(whois.equals("dialogSuccessInstall")){


            Toast.makeText(this, R.string.rate_negative, Toast.LENGTH_LONG).show();

        }


    }


    //Статичный метод для использования в других активити (открывает страницу приложения в маркете)
    public static void goRateApp(Context con) {
        // The market scheme opens the store app. When nothing handles it, the catch below opens
        // the web page for the same package id instead.
        Uri uri = Uri.parse("market://details?id=" + con.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
        //не сохраняем маркет в истории и открываем его отдельной задачей
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            con.startActivity(goToMarket);
            Toast.makeText(con, con.getText(R.string.rate_gp), Toast.LENGTH_LONG).show();

        } catch (ActivityNotFoundException e) {
            con.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + con.getPackageName())));

            Toast.makeText(con, con.getText(R.string.rate_gp), Toast.LENGTH_LONG).show();
        }catch(Exception e){
            Toast.makeText(con, con.getText(R.string.error_rate), Toast.LENGTH_SHORT).show();
        }
    }




    //Обработчик нажатия на кнопку запуска игры MCPE на устройстве
    public void startMCPE(View v) {

        // запускаем игру MCPE
        startMCPE(this);
    }


    //Статичный метод для использования в других активити (отрабатываем вызов окна приложения MCPE)
    public static void startMCPE(Context con) {
        Intent intent = new Intent();
        // An explicit component is resolved first, so a missing game gives a toast instead of an
        // ActivityNotFoundException.
        intent.setComponent(new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity"));
        final PackageManager packageManager = con.getPackageManager();
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        //это может быть индикатором того, что приложение на устройстве
        if (resolveInfo != null){
            con.startActivity(intent);
        }else {
            //вывести текст о том, что игра не установлена
            Toast.makeText(con,con.getText(R.string.not_game), Toast.LENGTH_SHORT).show();
        }

    }






    //здесь будет происходить обработка сообщений потока с обработчиком его сообщения
    public static class InstallMapHandler extends Handler {

        //компоненты, которые обновляем из потока
        Button installMapButton;
        Resources resources;
        ProgressBar progressBar;
        TextView textViewInstalled;
        Button startGameButton;

        public InstallMapHandler(Button installMapButton, Resources resources, ProgressBar progressBar, TextView textViewInstalled, Button startGameButton){

            this.installMapButton = installMapButton;
            this.resources = resources;
            this.progressBar = progressBar;
            this.textViewInstalled =  textViewInstalled;
            this.startGameButton = startGameButton;
        }
        @Override
        public void handleMessage(Message msg) {

            //обработчик чтобы стартовать процесс в программе
            if (msg.what == 121){

                //запускаем в процессе с основным потоком действие
                this.progressBar.setMax(100);
                this.progressBar.setProgress(1);
                this.installMapButton.setEnabled(false);
                this.installMapButton.setBackgroundColor(resources.getColor(R.color.colorPrimary));
                this.installMapButton.setText(R.string.loadingWait);

            }

            //принимаем в работу обработчик сообщения, и выводим из него исходящие полученные данные
            if(msg.what == 122){
                // arg1 is the total from the counting pass and arg2 the number of entries handled
                // so far.
                progressBar.setMax(msg.arg1);
                progressBar.setProgress(msg.arg2);

            }

            // A failed install restores the button, hides the progress bar and says so.
            if(msg.what == 123) {
                this.installMapButton.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark));
                this.installMapButton.setEnabled(true);
                this.installMapButton.setText(R.string.install_map);
                this.progressBar.setVisibility(View.GONE);
                Toast.makeText(installMapButton.getContext(), R.string.install_error, Toast.LENGTH_LONG).show();
            }

            // Restores the button and shows the installed text and the start button.
            if(msg.what == 124) {

                //установка карты завершена
                this.installMapButton.setBackgroundColor(resources.getColor(R.color.colorPrimaryDark));
                this.installMapButton.setEnabled(true);
                this.installMapButton.setText(R.string.install_map);
                this.textViewInstalled.setVisibility(View.VISIBLE);
                this.startGameButton.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);


            }
        }


    }




}
