/*
 * Shows one exercise question at a time, stores the option picked for each question in shared
 * preferences, and sends the collected answers to the server. onCreate wires the views and calls
 * verifyActivity, which reads the stored credentials and exercise id and starts two background
 * tasks. One task fetches the exercise into exercicios and calls loadGrid; the other fetches
 * answers already sent into respostaServer, along with the score line. loadGrid rebuilds the radio
 * options and image thumbnails for the question at questionInstance. nextQuestion advances that
 * index up to the last question, where it offers to send, and both tasks close the same loading
 * dialog held in customDialog.
 */
package br.net.telterio.diariosincronizado.paisonline.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.net.telterio.diariosincronizado.paisonline.R;
import br.net.telterio.diariosincronizado.paisonline.app.Utils;
import br.net.telterio.diariosincronizado.paisonline.bean.Exercicio;
import br.net.telterio.diariosincronizado.paisonline.bean.Questao;
import br.net.telterio.diariosincronizado.paisonline.bean.User;
import br.net.telterio.diariosincronizado.paisonline.service.PegeService;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Activity that shows the questions of an exercise and sends the answers.
 */
public class ResolveExercise extends AppCompatActivity {

    //DEFINICOES PARA INSTACIAS DA CLASSE
    private SharedPreferences sharedPref;
    private User user;
    private String token;
    private String url;
    private int exerciseID;
    private Dialog customDialog;
    private Dialog imageDialog;
    /**
     * Zero-based index into the question list of the first exercise. loadGrid and
     * reloadGridQuestion read it, and only nextQuestion and backQuestion change it.
     */
    private int questionInstance = 0;
    /**
     * Answers already sent, one digit per question in question order, taken from the title of the
     * first result of UserLoginTaskRespostas. It stays empty until that task succeeds, and while
     * it is empty no option is preselected.
     */
    private String respostaServer = "";

    //DECLARACAO DOS OBJETOS DA ACTIVITY
    private Button btn_finish;
    private Button btn_next;
    private TextView titulo;
    private TextView dataQuestao;
    private TextView tituloQuestao;
    private TextView statusQuestao;
    private TextView exercise_status_respostas;
    private RadioGroup grupoQuestoes;
    /**
     * Allocated in reloadGridQuestion with one slot per option and handed to QuestionAdapter; the
     * radio buttons themselves are added to grupoQuestoes.
     */
    private RadioButton rb[];
    private LinearLayout boxQuestion;
    private LinearLayout boxGraph;
    private LinearLayout boxResponse;
    private LinearLayout imagesBox;
    /**
     * Set by UserLoginTaskResolver, and only element 0 is ever read. It stays null until that task
     * delivers a non-empty list.
     */
    private List<Exercicio> exercicios;
    /**
     * Option texts of the current question, shared with the adapter and used to build the radio
     * buttons.
     */
    private List<String> questoes;

    private RecyclerView tasksListViewDay;
    private RecyclerView.Adapter mAdapterDay;
    private RecyclerView.LayoutManager mLayoutManagerDay;
    private SwipeRefreshLayout tasksSwipeRefreshDay;
    private Utils util;

    public ResolveExercise() {

    }

    /**
     * Any url passed here is overwritten by verifyActivity with the value stored under
     * urlExercise.
     */
    public ResolveExercise(String urlServer) {
        this.url = urlServer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resolve_exercise);
        util = new Utils();
        //        REFERENCIA DOS OBJETOS
        sharedPref = this.getSharedPreferences(
                getString(R.string.app_name_shared), Context.MODE_PRIVATE);

        //carrega os objetos
        titulo = findViewById(R.id.exercise_title);
        tituloQuestao = findViewById(R.id.exercise_question);
        boxQuestion = findViewById(R.id.resolve_exercise_questions);
        dataQuestao = findViewById(R.id.exercise_date);
        statusQuestao = findViewById(R.id.exercise_status);
        btn_finish = findViewById(R.id.resolve_finish);
        btn_next = findViewById(R.id.resolve_next);
        imagesBox = findViewById(R.id.exercise_images);
        imagesBox.removeAllViews();
        exercise_status_respostas = findViewById(R.id.exercise_status_respostas);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextQuestion();
            }
        });

        //Definições para instanciar vários radio buttons
        grupoQuestoes = findViewById(R.id.radio_grupoQuestoes);
        grupoQuestoes.setOrientation(RadioGroup.VERTICAL);

        // Reloads the stored credentials and token into user and url before sending, because
        // UserLoginTaskSender reads those activity fields. The screen finishes right after
        // starting the task, whatever the answer string holds.
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String respostas = sharedPref.getString("optionExercise", "");

                user.setLogin(sharedPref.getString("userLogin", ""));
                user.setPassword(sharedPref.getString("passLogin", ""));
                user.setToken(sharedPref.getString("tokenLogin", ""));
                user.setUrl(sharedPref.getString("urlLogin", ""));
                token = sharedPref.getString("tokenJWT", "");
                url = sharedPref.getString("urlExercise", "");
                user.setTokenExercicio(token);

                if (!respostas.equals("")) {
                    new UserLoginTaskSender(respostas).execute();
                } else {
                    Log.d("Resposta", "tamanho de resposta: " + respostas);
                }
                Log.d("Resposta", "tamanho de resposta: " + respostas);
                finish();
            }
        });

        //start the list of tasks
        tasksListViewDay = findViewById(R.id.list_exercicios_resolve_recycler);
        tasksListViewDay.setHasFixedSize(true);
        //we connect the layoutManager
        mLayoutManagerDay = new LinearLayoutManager(this);
        tasksListViewDay.setLayoutManager(mLayoutManagerDay);
        //we create the adapter
        questoes = new ArrayList<>();
        // Starts with an empty list; reloadGridQuestion replaces this adapter each time a question
        // is drawn.
        mAdapterDay = new QuestionAdapter(this, questoes, grupoQuestoes);
        tasksListViewDay.setAdapter(mAdapterDay);
        tasksSwipeRefreshDay = findViewById(R.id.swipe_refresh_exercicios_resolve);
        // The refresh gesture only shows the spinner for three seconds; nothing is fetched again.
        tasksSwipeRefreshDay.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tasksSwipeRefreshDay.setRefreshing(true);
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tasksSwipeRefreshDay.setRefreshing(false);
                    }
                }, 3000);

            }
        });

        showBox(boxQuestion);
        // Runs after every view is found, because the tasks it starts write into those views when
        // they finish.
        verifyActivity();
    }

    /**
     * Rebuilds user and reads token, url and exerciseID from preferences, with 0 as the default
     * id. Only a positive id starts loading; otherwise no dialog appears and the screen stays
     * empty.
     */
    public void verifyActivity() {

        user = new User();
        user.setLogin(sharedPref.getString("userLogin", ""));
        user.setPassword(sharedPref.getString("passLogin", ""));
        user.setToken(sharedPref.getString("tokenLogin", ""));
        user.setUrl(sharedPref.getString("urlLogin", ""));
        token = sharedPref.getString("tokenJWT", "");
        url = sharedPref.getString("urlExercise", "");
        exerciseID = sharedPref.getInt("idExercise", 0);

        if (exerciseID > 0) {
            //mostrar dialog
            sucessDialog("Carregando atividades");
            //chamada para executar a rotina de login
            new UserLoginTaskResolver(user.getLogin(), user.getPassword(), url, token, "atividade/" + exerciseID).execute();
            // Both requests run at the same time on the same exercise path, with /resposta
            // appended for the sent answers. Either may finish first, so each applies what it can
            // to the current screen, and reloadGridQuestion applies the answers again for later
            // questions.
            new UserLoginTaskRespostas(user.getLogin(), user.getPassword(), url, token, "atividade/" + exerciseID + "/resposta").execute();
        }

    }

    /**
     * Draws the question at questionInstance from the first exercise: the title, the deadline and
     * the position, then the options and images. For example, questionInstance 1 of five questions
     * shows "Questão: 2/5". It needs exercicios to be set, which UserLoginTaskResolver does before
     * calling it.
     */
    public void loadGrid() {
        if (exercicios.size() > 0) {
            Exercicio exercicio = exercicios.get(0);
            titulo.setText(exercicio.getTitulo());

            dataQuestao.setText("Respostas até: "+util.formataData(util.getDateOnly(exercicio.getData_fim())));
            statusQuestao.setText("Questão: " + (questionInstance + 1) + "/" + exercicio.getQuestoes().size());
            Log.d("Token", "tamanho de questoes: " + exercicio.getQuestoes().size());

            util.getDateNow().getTime();
            util.getDateOnly(exercicio.getData_fim()).getTime();
            //carrega a questao em questao
            if (exercicio.getQuestoes().size() > 0) {
                Questao questao = exercicio.getQuestoes().get(questionInstance);
                //adiciona a pergunta
                tituloQuestao.setText(questao.getTitulo());
                //adiciona as opcoes
                questoes = new ArrayList<>();
                Log.d("Token", "tamanho de opcoes: " + questao.getOpcoes().size());
                Log.d("Token", "tamanho de imagens fora: " + questao.getImagens().size());
                // Options and images are redrawn only when the question has at least one option;
                // otherwise the option and image views are left as they were.
                if (questao.getOpcoes().size() > 0) {
                    questoes = questao.getOpcoes();
                    reloadGridQuestion();
                    // Cleared before adding, so thumbnails from the previous question do not pile
                    // up.
                    imagesBox.removeAllViews();
                    if (questao.getImagens().size() > 0) {
                        Log.d("Exercicio", "Quantidade de imagens pro exercicio: " + questao.getImagens().size());
                        //carrega as imagens enviadas pela urls
                        for (int i = 0; i < questao.getImagens().size(); i++) {
                            ImageView imageSrc = new ImageView(getBaseContext());
                            //carrega as imagens do servidor
                            URL image_url = null;
                            try {
                                String urlImage = questao.getImagens().get(i);
                                Log.d("ImagemUrl", "Imagem nao carregada: " + urlImage);
                                image_url = new URL(urlImage);
                                // The download starts before the view is added. The bitmap appears
                                // when ImageLoadTask finishes, and until then the view is empty.
                                new ImageLoadTask(imageSrc).execute(image_url);
                                imageSrc.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                imageSrc.setMaxWidth(100);
                                imageSrc.setMaxHeight(100);
                                // Tapping a thumbnail opens a dialog showing the same bitmap, made
                                // zoomable by PhotoViewAttacher. The bitmap is read from the
                                // thumbnail's drawable, so the dialog shows whatever has been
                                // downloaded at the moment of the tap.
                                imageSrc.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        imageDialog = new Dialog(ResolveExercise.this.getActivity());
                                        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        imageDialog.setContentView(R.layout.custom_dialog_show_image_view);
                                        imageDialog.setCanceledOnTouchOutside(true);
                                        ImageView imgView = imageDialog.findViewById(R.id.show_image_src);
                                        imgView.setImageBitmap(((BitmapDrawable) imageSrc.getDrawable()).getBitmap());
                                        PhotoViewAttacher attacher = new PhotoViewAttacher(imgView);
                                        //force the new picture to display even if high zoom is 1.0
                                        attacher.update();

                                        imageDialog.show();
                                    }
                                });
                                imagesBox.addView(imageSrc);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d("Imagem", "Imagem nao carregada: ");


                            }

                        }
                    }
                }
            }

        }
    }


    // ***Metodo que mostra o dialog
    public void messageDialog(String message) {
        //Utilizando Layout customizavel para o dialog
        customDialog = new Dialog(this);
        // Uses the same customDialog field as the loading dialog, so calling this replaces the
        // reference that the tasks later dismiss.
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_message_view);
        customDialog.setCanceledOnTouchOutside(true);
        //mensagem
        TextView textMessage = customDialog.findViewById(R.id.custom_dialog_sucess_message);
        textMessage.setVisibility(View.VISIBLE);
        textMessage.setText(message);
        customDialog.show();
    }

    /**
     * Appends the index of the checked option to the optionExercise string, then moves to the next
     * question or, on the last one, either closes the screen or asks whether to send.
     */
    public void nextQuestion() {
        //nada a responder antes de o servidor enviar o exercicio
        if (exercicios == null) {
            return;
        }
        //salva a resposta marcada
        int responseMarked = grupoQuestoes.indexOfChild(findViewById(grupoQuestoes.getCheckedRadioButtonId()));
        Log.d("Questao", "Questao marcada: " + responseMarked);
        // Answers build up as one string: for example "" becomes "2" and then "21". Pressing next
        // again on the last question appends more characters, which is why UserLoginTaskSender
        // keeps only the last one per question.
        String respostaClick = sharedPref.getString("optionExercise", "") + responseMarked;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("optionExercise", respostaClick);
        editor.commit();
        // Before the last question, it advances and redraws. On the last question
        // (questionInstance equals size minus one), it decides between closing and sending.
        if (questionInstance < exercicios.get(0).getQuestoes().size() - 1) {
            questionInstance++;
            //salva para atualizar o grid
            SharedPreferences.Editor editor2 = sharedPref.edit();
            editor2.putBoolean("setExercise", false);
            editor2.commit();
            this.loadGrid();
            btn_next.setText("Próximo");
        } else if (questionInstance == (exercicios.get(0).getQuestoes().size() - 1)) {
            if (respostaServer.equals("") && respostaClick.equals("")) {
                btn_next.setText("Fechar");
                finish();
            } else {

                // Compares now with the exercise end date in milliseconds. Once now is later,
                // sending is not offered and the screen closes.
                long dh = util.getDateNow().getTime();
                long df = util.getDateOnly(exercicios.get(0).getData_fim()).getTime();
                if (dh > df) {
                    btn_next.setText("Fechar");
                    finish();
                } else {
                    btn_next.setText("Finalizar");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Add the buttons
                    builder.setMessage("Deseja salvar e enviar as respostas?").setTitle("Concluir exercicio");
                    // Does the same as the finish button: reloads the credentials into user, then
                    // starts UserLoginTaskSender only when answers were recorded. That task closes
                    // the screen once the server returns a non-empty result.
                    builder.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            String respostas = sharedPref.getString("optionExercise", "");

                            user.setLogin(sharedPref.getString("userLogin", ""));
                            user.setPassword(sharedPref.getString("passLogin", ""));
                            user.setToken(sharedPref.getString("tokenLogin", ""));
                            user.setUrl(sharedPref.getString("urlLogin", ""));
                            token = sharedPref.getString("tokenJWT", "");
                            url = sharedPref.getString("urlExercise", "");
                            user.setTokenExercicio(token);

                            if (!respostas.equals("")) {
                                new UserLoginTaskSender(respostas).execute();
                            }
                            Log.d("Resposta", "tamanho de resposta: " + respostas);
                        }
                    });
                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    // Create the AlertDialog object and show it
                    builder.create().show();
                }

            }
        }
    }

    /**
     * Changes only the index; the previous question appears only when loadGrid runs again.
     */
    public void backQuestion() {
        //volta uma pergunta, exceto se estiver na questao inicial
        if (questionInstance > 0) {
            questionInstance--;
        }
    }

    /**
     * Rebuilds the radio group from questoes, giving each button an id equal to its option index
     * so that check(n) selects option n, then installs a new QuestionAdapter over the same list.
     * When sent answers exist, it selects the option named by the digit at questionInstance. For
     * example, respostaServer "201" with questionInstance 1 selects option 0.
     */
    public void reloadGridQuestion() {
        //cria os radio group
        rb = new RadioButton[questoes.size()];
        grupoQuestoes.removeAllViews();
        if (questoes.size() > 0) {
            for (int a = 0; a < questoes.size(); a++) {
                RadioButton b = new RadioButton(getApplicationContext());
                b.setId(a);
                b.setText(questoes.get(a));
                b.setPadding(10, 10, 10, 10);
                grupoQuestoes.addView(b);
            }
        }
        mAdapterDay = new QuestionAdapter(this, questoes, grupoQuestoes, rb);
        tasksListViewDay.setAdapter(mAdapterDay);
        mAdapterDay.notifyDataSetChanged();

        if (!respostaServer.equals("")) {
            Log.d("Token", "Existem respostas enviadas: " + questionInstance);
            // Splitting on an empty pattern yields one string per character, so numeros[i] holds
            // the answer to question i.
            String[] numeros = respostaServer.split("");
            for (int i = 0; i < numeros.length; i++) {
                Log.d("Token", "Numeros: " + numeros[i]);
            }
            int numero = Integer.parseInt(numeros[questionInstance]);
            grupoQuestoes.check(numero);
        }
    }

    public void showBox(LinearLayout box) {

    }

    /**
     * A loading dialog with its message hidden. It stays open until UserLoginTaskResolver or
     * UserLoginTaskRespostas dismisses it, or until the user taps outside it.
     */
    public void sucessDialog(String message) {
        //Utilizando Layout customizavel para o dialog
        customDialog = new Dialog(this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.custom_dialog_process_view);
        customDialog.setCanceledOnTouchOutside(true);
        //mensagem
        TextView textMessage = customDialog.findViewById(R.id.custom_dialog_sucess_message);
        textMessage.setVisibility(View.GONE);
        textMessage.setText(message);
        customDialog.show();
    }

    /**
     * Lets the anonymous image click listener reach the activity as a Dialog context.
     */
    public Activity getActivity() {
        return this;
    }


    /**
     * Asynchronous task used to get the questions of the exercise from the server.
     */
    public class UserLoginTaskResolver extends AsyncTask<Void, Void, List<Exercicio>> {

        private final String mEmail;
        private final String mPassword;
        private final String urlLogin;
        private final String tipoExercicio;
        private final String tokenE;

        UserLoginTaskResolver(String email, String password, String url, String token, String type) {
            mEmail = email;
            mPassword = password;
            urlLogin = url;
            tipoExercicio = type;
            tokenE = token;
        }

        /**
         * Runs off the main thread. It builds a separate User from the constructor values and asks
         * PegeService for the exercise at the given path.
         */
        @Override
        protected List<Exercicio> doInBackground(Void... params) {

            User consumer = new User();
            List<Exercicio> exercicios = new ArrayList<>();

            consumer.setLogin(mEmail);
            consumer.setPassword(mPassword);
            consumer.setUrl(urlLogin);
            consumer.setTokenExercicio(tokenE);
            Log.d("URL", consumer.getUrl());
            exercicios = new PegeService(getApplicationContext(), getResources()).loginOnlineExericioQuestions(consumer, urlLogin, tipoExercicio);

            Log.d("Token", "");

            return exercicios;
        }

        @Override
        protected void onPostExecute(final List<Exercicio> success) {

            // Runs on the main thread. A non-empty result becomes exercicios and is drawn, and the
            // loading dialog closes either way. An empty result leaves exercicios null, so
            // nextQuestion ignores taps.
            if (success.size() > 0) {
                exercicios = success;
                loadGrid();
                customDialog.dismiss();
            } else {
                customDialog.dismiss();
            }

        }
    }

    /**
     * Asynchronous task used to download an image of the question and show it.
     */
    public class ImageLoadTask extends AsyncTask<URL, Void, Bitmap> {

        private final ImageView imageSrc;

        ImageLoadTask(ImageView imageSrc) {
            this.imageSrc = imageSrc;
        }

        /**
         * Downloads and decodes only the first URL, and try-with-resources closes the stream. Any
         * failure is logged and yields null, and onPostExecute then sets a null bitmap, which
         * leaves the view empty.
         */
        @Override
        protected Bitmap doInBackground(URL... urls) {
            try (InputStream imagem = urls[0].openConnection().getInputStream()) {
                return BitmapFactory.decodeStream(imagem);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Imagem", "Imagem nao carregada: ");
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Bitmap bmp) {
            imageSrc.setImageBitmap(bmp);
        }
    }

    /**
     * Asynchronous task used to send the answers of the exercise; the screen closes once the
     * server has scored them.
     */
    public class UserLoginTaskSender extends AsyncTask<Void, Void, List<Exercicio>> {

        private final String respostas;

        /**
         * Reads exercicios, so the questions must already be loaded. Commas are removed first. If
         * the string is still longer than the number of questions, only the last that many
         * characters are kept: for example, "0121" with three questions becomes "121".
         */
        UserLoginTaskSender(String respostas) {
            String finalReposta = respostas.replaceAll("\\,","");
            //mantem apenas as ultimas respostas, uma por questao
            if (finalReposta.length() > exercicios.get(0).getQuestoes().size()){
                finalReposta = finalReposta.substring((finalReposta.length() - exercicios.get(0).getQuestoes().size()));
            }
            this.respostas = finalReposta;
        }

        @Override
        protected List<Exercicio> doInBackground(Void... params) {
            // Posts respostas to atividade/<id>/resposta using the activity's user and url, which
            // each caller refreshes from preferences just before creating this task.
            return new PegeService(getApplicationContext(), getResources()).loginOnlineExericioSendQuestions(user, url, "atividade/" + exerciseID + "/resposta", respostas);
        }

        @Override
        protected void onPostExecute(final List<Exercicio> exerciciosEnvio) {
            // A non-empty reply closes the screen; an empty reply leaves it open with no message.
            if (exerciciosEnvio.size() > 0) {
                finish();
            }
        }
    }

    /**
     * Asynchronous task used to get the answers already sent for the exercise
     * from the server.
     */
    public class UserLoginTaskRespostas extends AsyncTask<Void, Void, List<Exercicio>> {

        private final String mEmail;
        private final String mPassword;
        private final String urlLogin;
        private final String tipoExercicio;
        private final String tokenE;

        UserLoginTaskRespostas(String email, String password, String url, String token, String type) {
            mEmail = email;
            mPassword = password;
            urlLogin = url;
            tipoExercicio = type;
            tokenE = token;
        }

        /**
         * Same flow as UserLoginTaskResolver, but it asks PegeService for the answers already
         * recorded for the exercise.
         */
        @Override
        protected List<Exercicio> doInBackground(Void... params) {

            User consumer = new User();
            List<Exercicio> exercicios = new ArrayList<>();

            consumer.setLogin(mEmail);
            consumer.setPassword(mPassword);
            consumer.setUrl(urlLogin);
            consumer.setTokenExercicio(tokenE);
            Log.d("URL", consumer.getUrl());
            exercicios = new PegeService(getApplicationContext(), getResources()).loginOnlineExericioRespostaQuestions(consumer, urlLogin, tipoExercicio);

            Log.d("Token", "");

            return exercicios;
        }

        /**
         * The first result carries the counts of right and wrong answers, and its title holds the
         * answer digits. The title is saved in respostaServer so that later questions can be
         * preselected, and the current question's option is checked right away.
         */
        @Override
        protected void onPostExecute(final List<Exercicio> success) {

            if (success.size() > 0) {

                Log.d("Token", "Certos: " + success.get(0).getCertos());
                Log.d("Token", "Erros: " + success.get(0).getErros());
                Log.d("Token", "Erros: " + success.get(0).getTitulo());
                respostaServer = success.get(0).getTitulo();
                exercise_status_respostas.setVisibility(View.VISIBLE);
                exercise_status_respostas.setText("Acertos: " + success.get(0).getCertos() + " | Erros: " + success.get(0).getErros());
                String[] numeros = success.get(0).getTitulo().split("");
                Log.d("Token", "String: " + numeros);
                Log.d("Token", "question: " + questionInstance);
                if (numeros.length > 0) {
                    for (int i = 0; i < numeros.length; i++) {
                        Log.d("Token", "Numero: " + numeros[i]);
                    }
                    // Catches a questionInstance beyond the end of the string or a non-digit
                    // character. In either case no option is checked, but the counts still show.
                    try {
                        int numero = Integer.parseInt(numeros[questionInstance]);
                        grupoQuestoes.check(numero);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                customDialog.dismiss();

            } else {
                // With no sent answers, the score line stays hidden.
                exercise_status_respostas.setVisibility(View.GONE);
                customDialog.dismiss();

            }
        }
    }

}
