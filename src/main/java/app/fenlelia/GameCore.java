package app.fenlelia;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.fenlelia.game.card.HandAnalyzer;
import app.fenlelia.game.widget.BorderedEditText;
import app.fenlelia.game.widget.CarouselPanel;
import app.fenlelia.game.widget.CounterView;
import app.fenlelia.game.widget.GameMenuLayout;
import app.fenlelia.game.widget.IconLabelRow;
import app.fenlelia.game.widget.LabelButton;
import app.fenlelia.game.widget.SelectionList;
import app.fenlelia.game.widget.LocalizedStrings;
import app.fenlelia.game.widget.OutlinedImageView;
import app.fenlelia.game.widget.SnapScrollView;
import app.fenlelia.game.widget.SpinnerView;

// Модуль с набором ф-ций и переменных общего назначения

public final class GameCore {


	// константы
	public static final byte[] endMarker = "<X>".getBytes();   // маркер конца пакета
	// начало следующего пакета, прочитанное из сокета вместе с предыдущим (по сокету)
	private static final Map<Object, byte[]> unreadBytes = new ConcurrentHashMap<>();


	// интерфейсы
	public static interface Callback       {void onDone();}
	public static interface ViewListener   {void onButtonClick(View view, int kind);}
	public static interface IntListener    {void onValue(int i);}


	// общие настройки
	public static float    cardTilt         = 0f;
	public static int      baseTextSize     = 0;			 // базовый размер текста
	public static float    uiScale          = 0f;			 // масштабный коэффициент для всех рисуемых объектов
	public static int      cardWidth        = 0;			 // базовая ширина карты
	public static int      cardHeight       = 0;			 // базовая высота карты
	public static int      tableBottom      = 0;
	public static int      connectionType   = 0;
	public static int      rotatedCardShift = 0;
	public static int      animationDelay   = 250;
	public static int      photoSize        = 0;			 // базовый размер фотографии
	public static int      tableRight       = 0;
	public static int      screenWidth      = 0;			 // текущие размеры экрана
	public static int      screenHeight     = 0;
	public static int      soundMode        = 1;
	public static int      sortMode         = 0;
	public static int      backgroundStyle  = 1;		     // фон игрового стола
	public static int      cardSetStyle     = 0;		     // изображение рубашки карт
	public static int      gameLevel        = 1;
	public static int      tableTop         = 0;
	public static int      tableLeft        = 0;
	public static int      unitSize         = 0;
	public static int      gender           = 1;
	public static int      playerCount      = 4;
	public static int      gameType         = 0;
	public static int      teamPlay         = 0;
	public static int      loserSeat        = 0;
	private static final AtomicInteger requestIndex = new AtomicInteger(); // счётчик запросов к серверу
	public static int      localSeat        = 0;
	public static int      trumpSuit        = 0;		     // козырная масть
	public static int      leadSeat         = 0;
	public static int      attackerSeat     = 0;
	public static int      defenderSeat     = 0;
	public static int      cardsToAdd       = 0;
	public static int      takerSeat        = 0;
	public static String   serverHost       = "primary.example"; // адрес сервера (обновляется ответом сервера)
	public static String   mirrorHost       = "backup.example";  // адрес сервера для HTTP-запросов
	public static String   playerName       = "";
	public static String   userKeyPrefix    = "";
	public static String   apiRoot          = "";            // часть пути в URL запроса
	public static String   userKey          = "";            // идентификатор пользователя в запросах
	public static String   adSetting        = "";            // ссылка из ответа сервера
	public static GameTableView gameTable   = null;		     // экземпляр игрового стола
	public static HandAnalyzer  engine      = null;		     // экземпляр модуля правил
	public static Bitmap   tableImage       = null;		     // фоновое изображение поля
	public static boolean  upgradeFlag      = false;         // признак необходимости обновления
	public static boolean  promoAllowed     = true;
	public static boolean  seat2Ready       = false;         // признак готовности сокета seat2Socket
	public static boolean  seat3Ready       = false;         // признак готовности сокета seat3Socket
	public static boolean  seat4Ready       = false;         // признак готовности сокета seat4Socket
	public static Object   serverSocket     = null;		     // серверный сокет
	public static Object   clientSocket     = null;		     // сокет клиента
	public static Object   seat2Socket      = null;			 // сокеты подключённых игроков
	public static Object   seat3Socket      = null;
	public static Object   seat4Socket      = null;
	public static Bitmap   malePhoto        = null;    		 // фото по умолчанию (мужское)
	public static Bitmap   femalePhoto      = null;    		 // фото по умолчанию (женское)


	// дополнительные настройки
	public static final HandLayout player1 = new HandLayout
		(1);                         // объект первого игрока
	public static final HandLayout player2 = new HandLayout
		(2);                         // объект второго игрока
	public static final HandLayout player3 = new HandLayout
		(3);                         // объект третьего игрока
	public static final HandLayout player4 = new HandLayout
		(4);                         // объект четвёртого игрока
	public static final ViewStack  deckPile = new ViewStack
		("dck");                     // карты колоды
	public static final ViewStack tablePile = new ViewStack
		("tbl");                     // карты слотов на столе
	public static final Bitmap[] tileBitMap = new Bitmap[5];
	                                         // изображения мастей (0-3) и рубашки (4)
	public static final TileView[] cardSet  = new TileView[36];
	                                         // индексированный массив фигур для всех различимых карт
	public static final String inPath  = Environment.getExternalStorageDirectory(
		).getAbsolutePath()+"/auin.mp3";         // входящий аудиофайл
	public static final String outPath = Environment.getExternalStorageDirectory(
		).getAbsolutePath()+"/auou.mp3";         // исходящий аудиофайл


	// фрагменты рамки
	private static Bitmap tl = null;         // фрагмент-уголок (верх-лево)
	private static Bitmap tc = null;         // фрагмент-полоса (верх-центр)
	private static Bitmap tr = null;         // фрагмент-уголок (верх-право)
	private static Bitmap cl = null;         // фрагмент-полоса (центр-лево)
	private static Bitmap cr = null;         // фрагмент-полоса (центр-право)
	private static Bitmap bl = null;         // фрагмент-уголок (низ-лево)
	private static Bitmap bc = null;         // фрагмент-полоса (низ-центр)
	private static Bitmap br = null;         // фрагмент-уголок (низ-право)


	// вспомогательные ф-ции /////////////////////////////////////////////////////////////
	// 
	// 
	// вычисление фактора масштабирования
	private static int calculateInSampleSize(
		BitmapFactory.Options opts,
		int reqWidth, int reqHeight ) {
		String  tag       = "GIS";
		int     retCode   = -1;

		try {

			// извлечение размеров
			final int height = opts.outHeight;
			final int width  = opts.outWidth;


			int inSampleSize = 1;

			if (height > reqHeight  ||  width > reqWidth) {
				final int halfHeight = height / 2;
				final int halfWidth  = width  / 2;

				// Calculate the largest inSampleSize value that is a power of 2 and
				// keeps both height and width larger than the requested height and
				// width.
				while ((halfHeight / inSampleSize > reqHeight )
					&& (halfWidth  / inSampleSize > reqWidth  )) {
					inSampleSize *= 2;
				}
			}
			retCode = inSampleSize;
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return retCode;
	}

	// поиск слота на столе, куда игрок может положить карту для защиты
	// (возвращает индекс слота или -1)
	public static int findCoverSlot(TileView card) {
		String  tag       = "g_IAP";
		int     retCode   = -1;

		try {

			// первоначальные действия (определение сделанного выбора)
			if (gameTable.paused) return retCode;
			int count = tablePile.getCount();
			if (count < 2) return retCode;
			if (count > 7) return retCode;
			int cardIndex = card.cardIndex
				, suit  = HandAnalyzer.getSuit(cardIndex);
			for (int i = 0; i < 8; i += 2) {
				TileView attackCard = tablePile.getEntry(i);
				if (attackCard == null) break;
				if (tablePile.getEntry(i+1) == null
					&& suit == HandAnalyzer.getSuit(attackCard.cardIndex)
					&& card.cardIndex > attackCard.cardIndex) {
					retCode = i+1;
					break;
				}
			}

			// попробуем побить козырем
			if (retCode < 0    &&    suit == trumpSuit)
				for (int i = 0; i < 8; i += 2) {
					TileView attackCard = tablePile.getEntry(i);
					if (attackCard == null) break;
					if (tablePile.getEntry(i+1) == null
						&& trumpSuit != HandAnalyzer.getSuit(attackCard.cardIndex))
					    {retCode = i+1; break;}
				}
		} catch (Throwable t) {
			logDebug(tag, t.getMessage());
		}
		return retCode;
	}


	// метод низкоуровневой загрузки масштабированного растра
	// [параметры]
	//	Resources      res          — ресурсы приложения
	//	int            resId        — Id-номер изображения
	//	int            reqWidth     — запрашиваемая ширина изображения
	//	int            reqHeight    — запрашиваемая высота изображения
	public static Bitmap decodeResourceScaled(
		Resources res, int resId,
			int reqWidth, int reqHeight ) {
		String  tag       = "GDR";
		Bitmap  bm        = null;

		try {

			// загрузка размеров изображения
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);


			// вычисление фактора масштабирования
			final BitmapFactory.Options scaled = new BitmapFactory.Options();
			scaled.inSampleSize
				= calculateInSampleSize(options, reqWidth, reqHeight);

			// загрузка масштабированного битового образа
			scaled.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeResource(res, resId, scaled);
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return bm;
	}

	// метод низкоуровневой загрузки масштабированного растра
	// [параметры]
	//	String         path         — путь к файлу с данными фотографии
	//	int            reqWidth     — запрашиваемая ширина изображения
	//	int            reqHeight    — запрашиваемая высота изображения
	public static Bitmap decodeFileScaled(
		String path, int reqWidth, int reqHeight ) {
		String  tag       = "GDF";
		Bitmap  bm        = null;

		try {

			// загрузка размеров изображения
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);


			// вычисление фактора масштабирования
			options.inSampleSize
				= calculateInSampleSize(options, reqWidth, reqHeight);

			// загрузка масштабированного битового образа
			options.inJustDecodeBounds = false;
			try {
				bm = BitmapFactory.decodeFile(path, options);
			} catch (Throwable t) {logDebug("GDF2", t.getMessage());}
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return bm;
	}

	// подгонка габаритов прямоугольного окна под масштаб картинки
	// (возвращает прямоугольник с изображением, вписанным в центр исходного окна)
	// — картинка всегда равномерно масштабируется по обеим осям
	public static Rect fitRect(
		Rect source, double newWidth, double newHeight ) {
		String tag     = "g_ITR";
		Rect   result  = new Rect(0, 0, 0, 0);
		
		try {

			// расчёт фактора масштабирования
			double widthScale = newWidth / (source.right - source.left);


			// подгонка результатов
			double fitWidth     =  newWidth  / widthScale
				, fitHeight     =  newHeight / widthScale;
			if (fitHeight > source.bottom - source.top) {
				double heightScale = newHeight / (source.bottom - source.top);
				fitWidth  = newWidth  / heightScale;
				fitHeight = newHeight / heightScale;
			}
			double left = source.left
					+ ( (source.right - source.left) - fitWidth  ) / 2.
				, top   = source.top
	                + ( (source.bottom - source.top) - fitHeight ) / 2.;

			int x = (int) left
			  , y = (int) top
			  , r = (int) (left + fitWidth)
			  , b = (int) (top  + fitHeight);
			result.set(x, y, r, b);
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return result;
	}

	// запуск горизонтального блока
	// [параметры]
	//	ViewGroup      root         — указатель на корневой объект
	//	float          height       — высота (в точках); может быть отрицательной
	public static LinearLayout makeLinearLayout(
		ViewGroup root, float height ) {
		String tag    = "g_MLi";
		LinearLayout container = null;

		try {

			// задание стандартного набора параметров
			container = new LinearLayout(gameTable.getContext());

			// присоединение к вышестоящему блоку
			if (root != null) root.addView(container);

			// задание параметров изображения
			int h = 0;
			if (height < 0f)
			    h = LinearLayout.LayoutParams.WRAP_CONTENT;
			else if (height > 0f) h = (int) height;
			container.setLayoutParams
			(new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT, h));

			// позиционирование фигуры для размещения по горизонтали
			container.setOrientation(LinearLayout.HORIZONTAL);
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return container;
	}

	// запуск вертикального блока (общий случай)
	// [параметры]
	//	ViewGroup      root         — указатель на корневой объект
	//	float          size         — ширина или высота (в точках)
	//	boolean        vertical     — признак: что именно задано
	public static LinearLayout makeOrientedLayout(
		ViewGroup root, float size, boolean vertical ) {
		String tag    = "g_MSc";
		LinearLayout container = null;

		try {

			// задание стандартного набора параметров
			container = new LinearLayout(gameTable.getContext());

			// присоединение к вышестоящему блоку
			if (root != null) root.addView(container);

			// задание параметров изображения
			container.setX(0f); container.setY(0f);		// исходные позиции изображения layout'а
			container.setOrientation(
			    vertical
					? LinearLayout.VERTICAL
						: LinearLayout.HORIZONTAL);
			container.setLayoutParams(
				(vertical)
					? new FrameLayout.LayoutParams((int) size
						, FrameLayout.LayoutParams.WRAP_CONTENT)
					: new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
						, (int) size));
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return container;
	}

	// запуск блока RelativeLayout
	// [параметры]
	//	ViewGroup      root         — указатель на корневой объект
	//	float          width        — ширина (в точках)
	//	float          height       — высота (в точках)
	//	boolean        direct       — признак: где создаётся фигура
	public static RelativeLayout makeRelativeLayout(
			ViewGroup root, float width, float height, boolean direct ) {
		String tag       = "g_MRl";
		RelativeLayout container = null;

		try {

			// задание стандартного набора параметров
			container = new RelativeLayout(gameTable.getContext());

			//  присоединение к вышестоящему блоку
			if (root != null) root.addView(container);

			// задание параметров изображения
			container.setLayoutParams((direct)
				? new RelativeLayout.LayoutParams((int) width, (int) height)
				: new LinearLayout.LayoutParams((int) width, (int) height));
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return container;
	}

	// запуск блока вертикальной прокрутки
	// [параметры]
	//	ViewGroup      root         — указатель на корневой объект
	//	float          x, y         — координаты объекта
	//	float          width        — ширина (в точках)
	//	float          height       — высота (в точках)
	public static ScrollView makeScrollView(ViewGroup root, float x, float y
			, float width, float height ) {
		String tag       = "g_MSv";
		ScrollView container = null;

		try {

			// задание стандартного набора параметров
			container = new ScrollView(gameTable.getContext());

			// присоединение к вышестоящему блоку
			if (root != null) root.addView(container);

			// задание параметров изображения
			container.setFillViewport(true);
			container.setSmoothScrollingEnabled(true);
			container.setX(x); container.setY(y);
			container.setLayoutParams(new RelativeLayout.LayoutParams((int) width, (int) height));
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return container;
	}

	// запуск текстового поля
	// [параметры]
	//	ViewGroup      root         — указатель на корневой объект
	//	float          x, y         — координаты объекта
	//	float          width        — ширина (в точках)
	//	float          height       — высота (в точках)
	//	String         title        — текст для вывода
	//	int            maxLines     — разрешённое количество строк (если 0 — без ограничения)
	//	boolean        direct       — признак: где создаётся фигура
	public static TextView makeTextView(ViewGroup root, float x, float y
			, float width, float height, String title, int maxLines, boolean direct ) {
		String tag       = "g_MLb";
		TextView textView = null;

		try {

			// задание стандартного набора параметров
			textView = new TextView(gameTable.getContext());

			//  присоединение к вышестоящему блоку
			if (root != null) root.addView(textView);

			// задание параметров изображения
			textView.setX(x); textView.setY(y);     // исходные позиции текст-бокса
			textView.setLayoutParams((direct)
				? new RelativeLayout.LayoutParams((int) width, (int) height)
				: new LinearLayout.LayoutParams((int) width,
				    (height > 0f) ? (int) height : ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setText(title);				// текст для вывода
			textView.setTextColor(0xffffe0b0);		// исходный цвет текста
			textView.setTypeface(Typeface.DEFAULT);	// шрифт для отображения текста
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP
				, baseTextSize/uiScale);	// размер текста (в dip)
			if (maxLines > 0) {
				if (maxLines > 1) textView.setLines(maxLines);
				else              textView.setSingleLine();
			}
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return textView;
	}

	// формирование заголовка по типу сборки и коду
	// (параметр: код, добавляемый в конец заголовка)
	public static String buildHeader(int code) {
		String tag     = "g_Gsn";
		String header = "";

		try {

			// ... для типа сборки
			switch (getBuildType()) {
				case 0: header = "Дурак++, "; break;
				case 1: header = "Fenlelia++, "; break;
				default:header = "default, "; break;
			}

			// ... для символьного кода
			switch (code) {
				case 0:  header += "A"; break;
				case 1:  header += "B"; break;
				case 2:  header += "O"; break;
				case 3:  header += "W"; break;
				default: header += "L"; break;
			}
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return header;
	}

	// упрощённое чтение страниц сайта
	// [параметры]
	//	String path   — путь запроса с параметрами
	public static String fetchPage(String path) {
		StringBuilder sb = new StringBuilder("");

		try {

			// формирование URL
			// (сервер, путь запроса, сведения о пользователе, сборке, системе
			// и языке, счётчик запросов)
			String url = String.format(Locale.getDefault()
				, "https://%s%s%s&us=%s%s&bd=%s&os=and_%s&co=%s_%s&la=%s&ind=%s"
				, mirrorHost
				, apiRoot, path, userKey, userKeyPrefix
				, gameTable.getContext().getPackageManager()
				    .getPackageInfo(
				    	gameTable.getContext().getPackageName(), 0).versionCode
				, Build.VERSION.SDK_INT
			    , Locale.getDefault().getCountry()
			    , Locale.getDefault().getLanguage()
			    , LocalizedStrings.languageNames[LocalizedStrings.languageId][0]
				, requestIndex.getAndIncrement()
				    );
			// открытие соединения
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setReadTimeout(10000 /*milliseconds*/);
			conn.setConnectTimeout(15000 /* milliseconds */);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);

			// передача запроса на сервер, и открытие потока данных
			try (BufferedReader rdr = new BufferedReader(
					new InputStreamReader(conn.getInputStream()))) {
				// чтение ответа
				for (String line; (line = rdr.readLine()) != null;)
				    sb.append(line);
			} finally {
				conn.disconnect();
			}
		} catch (Throwable t) {}
		return sb.toString();
	}

	// создание кнопки
	// [параметры]
	//	ViewGroup      root         — указатель на корневой объект
	//	View           avatar       — связанный объект
	//	float          x, y         — координаты левого верхнего угла объекта
	//	float          width        — ширина объекта
	//	float          height       — высота объекта
	//	int            maskId, frameId — параметры оформления
	public static LabelButton makeButton(
			ViewGroup root, View avatar, float x, float y, float width, float height, int maskId, int frameId ) {
		String tag = "g_MBt";
		LabelButton button = null;

		try {

			// создание кнопки
			button = new LabelButton(gameTable.getContext()
				, avatar, x, y, width, height, maskId, frameId);

			// включение изображения как фигуры
			if (root != null) root.addView(button);
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return button;
	}

	// инициализация поля, разбитого на столбцы для отображения слотов
	// [параметры]
	//	ViewGroup      root         — указатель на корневой объект
	//	float          width        — ширина объекта
	//	float          height       — высота объекта
	//	int            mode         — метод расположения (режим отрисовки)
	public static GameMenuLayout makeMenuLayout(
			ViewGroup root, float width, float height, int mode ) {
		String tag   = "g_MCl";
		GameMenuLayout menu = null;

		try {

			// формирование частной формы представления
			menu = new GameMenuLayout(width, mode);
			if (root != null) root.addView(menu);
			menu.setX(0f);                   // исходная абсцисса окна
			menu.setY(0f);                   // исходная ордината окна
			menu.setLayoutParams(            // базовые размеры объекта в разметке
		       	new LinearLayout.LayoutParams((int) width, (int) height));
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return menu;
	}

	// запуск поля ввода с полужирным шрифтом
	// [параметры]
	//	ViewGroup      root         — указатель на корневой объект
	//	float          x, y         — координаты объекта
	//	float          width        — ширина (в точках)
	//	float          height       — высота (в точках)
	//	boolean        direct       — признак: где создаётся фигура
	public static BorderedEditText makeEditText(
			ViewGroup root, float x, float y, float width, float height, boolean direct ) {
		String tag    = "g_MEt";
		BorderedEditText editText = null;

		try {

			// задание стандартного набора параметров
			editText = new BorderedEditText();

			// присоединение к вышестоящему блоку
			if (root != null) root.addView(editText);

			// задание параметров изображения
			editText.setX(x); editText.setY(y);           // исходные позиции editor-бокса
			editText.setLayoutParams((direct)
				? new RelativeLayout.LayoutParams((int) width, (int) height)
				: new LinearLayout.LayoutParams((int) width, (int) height));
			editText.setTypeface(Typeface.DEFAULT_BOLD);// шрифт для вывода текста
			editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP
				, baseTextSize/uiScale);             // размер для вывода текста
			editText.setTextColor(0xffffe0b0);          // первонач.цвет текста

			// отступы текста от левой и правой границ
			editText.setPadding((int) (10*uiScale), 0, (int) (6*uiScale), 0);
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return editText;
	}

	// запуск панели с изображением
	// [параметры]
	//	ViewGroup      root         — указатель на корневой объект
	//	float          x, y         — координаты объекта
	//	float          width        — ширина прямоугольника
	//	float          height       — высота прямоугольника
	//	int            resId        — Id-номер изображения в ресурсах
	//	Bitmap         bm           — изображение из переменной
	//	boolean        direct       — признак: где создаётся фигура
	public static OutlinedImageView makeImageView(
			ViewGroup root, float x, float y, float width, float height, int resId, Bitmap bm, boolean direct ) {
		String tag    = "g_MIv";
		OutlinedImageView imageView = null;

		try {

			// задание стандартного набора параметров
			imageView = new OutlinedImageView(width, height);

			// присоединение к вышестоящему блоку
			if (root != null) root.addView(imageView);

			// задание параметров изображения
			imageView.setLayoutParams(
				(direct)
					? new RelativeLayout.LayoutParams((int) width, (int) height)
					: new LinearLayout.LayoutParams((int) width, (int) height));
			imageView.setX((int) x);
			imageView.setY((int) y);
			// загрузка изображения
			if (resId > 0) imageView.loadBitmap(resId);
			else 
			    if (bm != null) imageView.setBitmap(bm);
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return imageView;
	}

	// прокрутка объекта
	// [параметры]
	//	ViewGroup      root         — указатель на корневой объект
	//	View           dock         — указатель на объект внутри прокрутки
	//	float          x, y         — координаты объекта
	//	float          width        — ширина (в точках)
	//	float          height       — высота (в точках)
	public static SnapScrollView makeScrollFrame(
			ViewGroup root, View dock, float x, float y, float width, float height ) {
		String tag       = "g_MSh";
		SnapScrollView frame = null;

		try {

			// задание стандартного набора параметров
			frame = new SnapScrollView(dock);

			// присоединение к вышестоящему блоку
			if (root != null) root.addView(frame);

			// задание параметров изображения
			frame.setX(x); frame.setY(y);
			frame.setLayoutParams(new RelativeLayout.LayoutParams((int) width, (int) height));
			frame.setFillViewport(true);
			frame.setSmoothScrollingEnabled(true);
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return frame;
	}

	// запуск панели
	// [параметры]
	//	ViewGroup      root         — указатель на корневой объект
	//	float          x            — абсцисса объекта
	//	float          width        — ширина (в точках)
	//	float          height       — высота (в точках)
	//	int            sense        — параметр панели
	public static CarouselPanel makeCarousel(
			ViewGroup root, float x, float width, float height, int sense ) {
		String tag    = "g_MSe";
		CarouselPanel panel = null;

		try {
			// задание стандартного набора параметров
			panel = new CarouselPanel(width, height, sense);

			// присоединение к вышестоящему слою
			if (root != null) root.addView(panel);

			// задание параметров изображения
			panel.setX(x); panel.setY(0f);
			panel.setLayoutParams(new RelativeLayout.LayoutParams((int) width, (int) height));
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return panel;
	}

	// запуск счётчика
	// [параметры]
	//	ViewGroup      root         — указатель на корневой объект
	//	View           dock         — указатель на связанный объект
	//	float          x, y         — координаты вкладки
	//	float          width        — ширина вкладки (в точках)
	//	float          height       — высота вкладки (в точках)
	//	int            sense        — параметр счётчика
	public static CounterView makeCounter(ViewGroup root, View dock
			, float x, float y, float width, float height, int sense ) {
		String tag    = "g_MSp";
		CounterView counter = null;

		try {
			// задание стандартного набора параметров
			counter = new CounterView(dock, width, sense);

			// присоединение к вышестоящему блоку
			if (root != null) root.addView(counter);

			// задание параметров изображения
			counter.setX(x); counter.setY(y);     // исходные позиции счётчика
			counter.setLayoutParams(new RelativeLayout.LayoutParams((int) width, (int) height));
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return counter;
	}

	// отрисовка рамки вокруг объекта
	// [параметры]
	//	float          left         — левая граница
	//	float          top          — верхняя граница
	//	float          right        — правая граница
	//	float          bottom       — нижняя граница
	//	Canvas         canvas       — параметр из метода onDraw
	//	Rect           newBorder    — габариты прямоугольника для отрисовки фрагмента
	public static void drawFrame(float left, float top, float right
			, float bottom, Canvas canvas, Rect newBorder ) {
		String tag = "g_Df";

		try {

			// размер фрагмента рамки (в целых точках)
			final float w = (int) (uiScale*8);
			newBorder.set((int) (1*uiScale + left), (int) (1*uiScale + top)
				                    , (int) (1*uiScale + left + w)
				                    , (int) (1*uiScale + top  + w));
			if (tl != null) canvas.drawBitmap(tl, null, newBorder, null);
			newBorder.set((int) (1*uiScale + left + w), (int) (1*uiScale + top)
				                    , (int) (right  - 1*uiScale - w)
				                    , (int) (1*uiScale + top    + w));
			if (tc != null) canvas.drawBitmap(tc, null, newBorder, null);
			newBorder.set((int) (right  - 1*uiScale - w), (int) (1*uiScale + top)
				                    , (int) (right  - 1*uiScale)
				                    , (int) (1*uiScale + top    + w));
			if (tr != null) canvas.drawBitmap(tr, null, newBorder, null);
			newBorder.set((int) (1*uiScale + left), (int) (1*uiScale + top + w)
				                    , (int) (1*uiScale + left   + w)
				                    , (int) (bottom - 1*uiScale - w));
			if (cl != null) canvas.drawBitmap(cl, null, newBorder, null);
			newBorder.set((int) (right  - 1*uiScale - w), (int) (top    + 1*uiScale + w)
				                    , (int) (right  - 1*uiScale)
				                    , (int) (bottom - 1*uiScale - w));
			if (cr != null) canvas.drawBitmap(cr, null, newBorder, null);
			newBorder.set((int) (1*uiScale + left), (int) (bottom - 1*uiScale - w)
				                    , (int) (1*uiScale + left + w)
				                    , (int) (bottom - 1*uiScale));
			if (bl != null) canvas.drawBitmap(bl, null, newBorder, null);
			newBorder.set((int) (left + 1*uiScale + w), (int) (bottom   - 1*uiScale - w)
				                    , (int) (right  - 1*uiScale - w)
				                    , (int) (bottom - 1*uiScale));
			if (bc != null) canvas.drawBitmap(bc, null, newBorder, null);
			newBorder.set((int) (right  - 1*uiScale - w), (int) (bottom - 1*uiScale - w)
				                    , (int) (right  - 1*uiScale)
				                    , (int) (bottom - 1*uiScale));
			if (br != null) canvas.drawBitmap(br, null, newBorder, null);
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
	}

	// вывод всплывающего сообщения
	// [параметры]
	//	int            textId       — номер строки локализации
	//	int            duration     — длительность: > 0 — долгий показ, иначе короткий
	public static void showToast(final int textId, final int duration) {
		new Handler(gameTable.getContext().getMainLooper()).post(
			new Runnable() {
				@Override
				public void run() {
					try {
						Toast.makeText(gameTable.getContext()
								, LocalizedStrings.getText(textId)
							, (duration > 0) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)
							.show();
					} catch (Throwable t) {
						logDebug("g_Ms", t.getMessage());
					}
				}
			});
	}

	// загрузка изображения рубашки карты
	public static void loadCardBack(Resources res) {
		String tag = "g_SCB";

		try {

			// предварительная проверка
			if (res == null) return;

			// подготовка к перезагрузке
			if (tileBitMap[4] != null) {
				tileBitMap[4].recycle();
				tileBitMap[4] = null;
			}

			// выбор изображения рубашки карт
			switch (cardSetStyle) {
				case 1:
					tileBitMap[4] = decodeResourceScaled(res
						, R.drawable.b36, cardWidth, cardHeight);
					break;
				case 2:
					tileBitMap[4] = decodeResourceScaled(res
						, R.drawable.c36, cardWidth, cardHeight);
					break;
				default:
					tileBitMap[4] = decodeResourceScaled(res
						, R.drawable.a36, cardWidth, cardHeight);
					break;
			}
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
	}

	// отправка фотографий подключённым игрокам
	// (собственное фото берётся из файла foto.png)
	// [параметры]
	//	Bitmap         secondPlayerPhoto    — фото второго
	//	Bitmap         thirdPlayerPhoto     — фото третьего
	//	Bitmap         fourthPlayerPhoto    — фото четвёртого
	public static void sendPhotos(Bitmap secondPlayerPhoto
			, Bitmap thirdPlayerPhoto, Bitmap fourthPlayerPhoto ) {
		String tag       = "g_Sfs";

		try {

			// формирование исходных данных
			Bitmap ownPhoto = null;
			File   photoFile     = new File(gameTable.getContext().getFilesDir(), "foto.png");
			if (photoFile.exists())
			    ownPhoto = decodeFileScaled(photoFile.getAbsolutePath()
					, photoSize, photoSize);


			// отправка изображений получателям
			if (seat2Socket != null) {

				// ожидание готовности соответствующего сокета
				// (ограничение по таймауту [100*100 милисекунд])
				for (int i = 0; i < 100; ++i) {
					if (seat2Ready) break;
					try {Thread.sleep(100);} catch (InterruptedException ignored) {}
				}

				// отправка изображения...
				if (ownPhoto != null) {
					seat2Ready = false;       // сброс признака готовности
					sendImage(seat2Socket, "foto_1_", ownPhoto);
					for (int i = 0; i < 100; ++i) {
						if (seat2Ready) break;
						try {Thread.sleep(100);} catch (InterruptedException ignored) {}
					}
				}
				// ... третьего
				if (thirdPlayerPhoto != null) {
					seat2Ready = false;       // сброс признака готовности
					sendImage(seat2Socket, "foto_3_", thirdPlayerPhoto);
					for (int i = 0; i < 100; ++i) {
						if (seat2Ready) break;
						try {Thread.sleep(100);} catch (InterruptedException ignored) {}
					}
				}
				// ... четвёртого
				if (fourthPlayerPhoto != null) {
					seat2Ready = false;       // сброс признака готовности
					sendImage(seat2Socket, "foto_4_", fourthPlayerPhoto);
					for (int i = 0; i < 100; ++i) {
						if (seat2Ready) break;
						try {Thread.sleep(100);} catch (InterruptedException ignored) {}
					}
				}
			}

			if (seat3Socket != null) {

				// ожидание готовности соответствующего сокета
				// (ограничение по таймауту [100*100 милисекунд])
				for (int i = 0; i < 100; ++i) {
					if (seat3Ready) break;
					try {Thread.sleep(100);} catch (InterruptedException ignored) {}
				}

				// отправка изображения...
				if (ownPhoto != null) {
					seat3Ready = false;       // сброс признака готовности
					sendImage(seat3Socket, "foto_1_", ownPhoto);
					for (int i = 0; i < 100; ++i) {
						if (seat3Ready) break;
						try {Thread.sleep(100);} catch (InterruptedException ignored) {}
					}
				}
				// ... второго
				if (secondPlayerPhoto != null) {
					seat3Ready = false;       // сброс признака готовности
					sendImage(seat3Socket, "foto_2_", secondPlayerPhoto);
					for (int i = 0; i < 100; ++i) {
						if (seat3Ready) break;
						try {Thread.sleep(100);} catch (InterruptedException ignored) {}
					}
				}
				// ... четвёртого
				if (fourthPlayerPhoto != null) {
					seat3Ready = false;       // сброс признака готовности
					sendImage(seat3Socket, "foto_4_", fourthPlayerPhoto);
					for (int i = 0; i < 100; ++i) {
						if (seat3Ready) break;
						try {Thread.sleep(100);} catch (InterruptedException ignored) {}
					}
				}
			}

			if (seat4Socket != null) {

				// ожидание готовности соответствующего сокета
				// (ограничение по таймауту [100*100 милисекунд])
				for (int i = 0; i < 100; ++i) {
					if (seat4Ready) break;
					try {Thread.sleep(100);} catch (InterruptedException ignored) {}
				}

				// отправка изображения...
				if (ownPhoto != null) {
					seat4Ready = false;       // сброс признака готовности
					sendImage(seat4Socket, "foto_1_", ownPhoto);
					for (int i = 0; i < 100; ++i) {
						if (seat4Ready) break;
						try {Thread.sleep(100);} catch (InterruptedException ignored) {}
					}
				}
				// ... второго
				if (secondPlayerPhoto != null) {
					seat4Ready = false;       // сброс признака готовности
					sendImage(seat4Socket, "foto_2_", secondPlayerPhoto);
					for (int i = 0; i < 100; ++i) {
						if (seat4Ready) break;
						try {Thread.sleep(100);} catch (InterruptedException ignored) {}
					}
				}
				// ... третьего
				if (thirdPlayerPhoto != null) {
					seat4Ready = false;       // сброс признака готовности
					sendImage(seat4Socket, "foto_3_", thirdPlayerPhoto);
					for (int i = 0; i < 100; ++i) {
						if (seat4Ready) break;
						try {Thread.sleep(100);} catch (InterruptedException ignored) {}
					}
				}
			}
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
	}

	// отправка изображения через сокет (Bluetooth или обычный)
	// [параметры]
	//	Object         socket       — сокет получателя
	//	String         msgId        — наименование изображения
	//	Bitmap         bm           — экз-р изображения
	public static void sendImage(Object socket, String msgId, Bitmap bm) {
		String tag = "g_Sf";
		OutputStream out = null;

		try {

			// выделение потока данных для передачи изображения
			if (socket instanceof BluetoothSocket)
			    out = ((BluetoothSocket) socket).getOutputStream();
			else if (socket instanceof Socket)
			    out = ((Socket) socket).getOutputStream();
			else return;

			// подготовка данных
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			byte[] imageBytes = bos.toByteArray()
			    , idBytes = msgId.getBytes();
			int imageLength = imageBytes.length
				, idLength = idBytes.length
				, dataLength  = idLength + imageLength
				, total   = dataLength + endMarker.length;

			// связка: идентификатор, изображение и маркер конца <X>
			byte[] pack = new byte[total];
			System.arraycopy(idBytes, 0, pack, 0, idLength);
			System.arraycopy(imageBytes, 0, pack, idLength, imageLength);
			System.arraycopy(endMarker, 0, pack, dataLength, endMarker.length);

			// ... запись связки в выходной поток
			DataOutputStream dos = new DataOutputStream(out);
			dos.write(pack, 0, total);
			dos.flush();
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
	}

	// отправка отчёта типа «mem»
	// [аргументы]
	//	String         title        — тип ошибки
	//	String         message      — информативное сообщение
	public static void reportMemory(String title, String message) {

		// проверка аргументов
		if (message == null)   return;

		try {

			// отправка отчёта
			sendLog("mem", title, message);

			gameTable.myTurn = localSeat == attackerSeat
				|| localSeat == defenderSeat;
			showToast(39, 1);
		} catch (Throwable ignored) {
		}
	}

	// метод для отправки отчёта на сервер
	// [параметры]
	//	String         context      — тип сообщения
	//	String         note         — место возникновения
	//	String         message      — само сообщение для отправки
	public static void sendLog(
			final String context, final String note, final String message ) {

		// проверка готовности системы
		if (!isNetworkAvailable()) return;

		// проверка аргументов
		if (message == null) return;

		// запуск потока для публикации отчёта
		new Thread(){
			@Override
			public void run() {
				try {
					String response = fetchPage(String.format(Locale.getDefault()
						, "log.aspx?a0=%s&a1=%s&a2=%s"
						, context
						, (note.length() > 0)
							? URLEncoder.encode(note, "utf-8")
								: "a1"
						, URLEncoder.encode(message, "utf-8")));

					// ответ разбирается только для контекста «log»
					if (context.compareTo("log") != 0) return;

					String promoData = "";

					// разбор полученных данных
					// OK|(сервер)|(сервер запросов)|(ссылка)|(обновление)|(реклама)|(рекорды)
					// ... извлечение элементов списка
					final String[] items = response.split("\\|");
					// ... проверка исходных данных
					if (items.length < 7) return;
					if (items[0].compareTo("OK") != 0) return;
					// ... веб-адреса
					if (items[1].length() > 0)
						serverHost = items[1];
					if (items[2].length() > 7)
						mirrorHost = items[2];
					if (items[3].length() > 4)
						adSetting = items[3];
					upgradeFlag = items[4].charAt(0) == '1';
					if (items[5].length() > 0)
						promoData = items[5];
					// ... сохранение признака обновления и рекордов
					try {
						SharedPreferences.Editor
							e = ((Activity) gameTable.getContext())
								.getPreferences(Context.MODE_PRIVATE).edit();
						e.putInt("G.upgrade", upgradeFlag ? 1 : 0);
						e.putString("best", items[6]);
						e.apply();
					} catch (Throwable t) {
						logDebug("g_Lg2", t.getMessage());
					}
					// ... показ рекламы
					if (promoData.length() > 0)
						AdLoader.showPromo(promoData);
					else {
						// ожидание освобождения стола (не более 20 секунд)
						for (int i = 0; i < 20; ++i) {
							if (!gameTable.busy) break;
							try {
								Thread.sleep(1000);
							} catch (Throwable ignore) {
							}
						}
						AdLoader.scheduleAdSetup();
					}
				} catch (Throwable ignored) {}
			}
		}.start();
	}

	// отрисовка очередной руки по данным из запроса
	// [параметры]
	//	GameTableView  table        — указатель на игровой стол
	//	int            seat         — номер руки (1-4)
	//	String         player       — данные руки (первый символ — признак)
	public static void placePlayer(
		GameTableView table, int seat, String player ) {
		String tag = "g_SH";

		try {

			switch (seat) {
				case 1:
					if (player.length() > 0) {
						player1.active = true;
						player1.male = player.charAt(0) == '1';
						// добавление панели руки на стол
						table.bottomPanel = new IconLabelRow(player.substring(1));
						table.addView(table.bottomPanel);
					}
					else player1.active = false;
					break;
				case 2:
					if (player.length() > 0) {
						player2.active = true;
						player2.male = player.charAt(0) == '1';
						// добавление панели руки на стол
						table.leftPanel = new IconLabelRow(player.substring(1));
						table.addView(table.leftPanel);
					}
					else player2.active = false;
					break;
				case 3:
					if (player.length() > 0) {
						player3.active = true;
						player3.male = player.charAt(0) == '1';
						// добавление панели руки на стол
						table.topPanel = new IconLabelRow(player.substring(1));
						table.addView(table.topPanel);
					}
					else player3.active = false;
					break;
				case 4:
					if (player.length() > 0) {
						player4.active = true;
						player4.male = player.charAt(0) == '1';
						// добавление панели руки на стол
						table.rightPanel = new IconLabelRow(player.substring(1));
						table.addView(table.rightPanel);
					}
					else player4.active = false;
					break;
			}
		} catch (Throwable t) {reportError(tag, t.getMessage());}
	}

	// отправка отчёта типа «AD»
	// [аргументы]
	//	String         note         — место возникновения
	//	String         message      — сообщение
	public static void reportAd(String note, String message) {
		String tag = "AD";

		try {

			// протокол оповещения
			sendLog(tag, note, message);
		} catch (Throwable ignored) {
		}
	}

	// проверка подключения к сети
	public static boolean isNetworkAvailable() {
		String tag  = "g_In";
		boolean state = false;

		try {

			if (gameTable == null) {
				logDebug(tag, "Gg");
				return false;
			}
			final ConnectivityManager connectivityManager
				= ((ConnectivityManager) gameTable.getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE));
			final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) return true;
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return state;
	}

	// загрузка ресурсов
	// [параметры]
	//	Context        context      — контекст для загрузки ресурсов
	public static boolean loadResources(Context context) {
		Resources res;

		try {

			// указатель потока с ресурсами
			res = context.getResources();
			if (res == null) return false;

			// загрузка изображения фона стола
			if (!loadBackground(res)) return false;

			// загрузка изображений мастей
			tileBitMap[0] = decodeResourceScaled(res, R.drawable.mast0
				, (int) (baseTextSize * 0.8), (int) (baseTextSize * 0.8));
			if (tileBitMap[0] == null) return false;

			tileBitMap[1] = decodeResourceScaled(res, R.drawable.mast1
				, (int) (baseTextSize * 0.8), (int) (baseTextSize * 0.8));
			if (tileBitMap[1] == null) return false;

			tileBitMap[2] = decodeResourceScaled(res, R.drawable.mast2
				, (int) (baseTextSize * 0.8), (int) (baseTextSize * 0.8));
			if (tileBitMap[2] == null) return false;

			tileBitMap[3] = decodeResourceScaled(res, R.drawable.mast3
				, (int) (baseTextSize * 0.8), (int) (baseTextSize * 0.8));
			if (tileBitMap[3] == null) return false;

			// загрузка рубашки карты
			loadCardBack(res);
			if (tileBitMap[4] == null) return false;

			// загрузка фотографий по умолчанию
			malePhoto = decodeResourceScaled(res, R.drawable.foto_m
				, photoSize, photoSize);
			if (malePhoto == null) return false;
			femalePhoto = decodeResourceScaled(res, R.drawable.foto_w
				, photoSize, photoSize);
			if (femalePhoto == null) return false;

			// загрузка фрагментов рамки
			tl = BitmapFactory.decodeResource(res, R.drawable.tv11);
			tc = BitmapFactory.decodeResource(res, R.drawable.tv12);
			tr = BitmapFactory.decodeResource(res, R.drawable.tv13);
			cl = BitmapFactory.decodeResource(res, R.drawable.tv21);
			cr = BitmapFactory.decodeResource(res, R.drawable.tv23);
			bl = BitmapFactory.decodeResource(res, R.drawable.tv31);
			bc = BitmapFactory.decodeResource(res, R.drawable.tv32);
			br = BitmapFactory.decodeResource(res, R.drawable.tv33);

			// формирование набора фигур карт
			for (int i = 0; i < cardSet.length; ++i) {
				cardSet[i] = new TileView(context, i);
				if (cardSet[i] == null) return false;
				cardSet[i].loadBitmap(res);
			}
		} catch (Throwable t) {
			return false;
		}
		return true;
	}

	// чтение пакета из сокета (до маркера конца <X>)
	public static byte[] readPacket(Object socket) {
		byte[] rep = new byte[0];
		InputStream in = null;

		try {

			// выбор потока сокета
			if (socket instanceof BluetoothSocket)
				in = ((BluetoothSocket) socket).getInputStream();
			else if (socket instanceof Socket)
			    in = ((Socket) socket).getInputStream();
			else return rep;

			// буферизованное чтение данных
			int len = 0, offset = 0;
			for (; ;) {
				final byte[] untrimmed = rep;
				rep = new byte[offset];
				System.arraycopy(untrimmed, 0, rep, 0, offset);
				final byte[] kept = unreadBytes.remove(socket);
				final byte[]  buf = new byte[kept == null ? 10241 : kept.length + 1];
				buf[0] = 0;
				if (kept != null) {
					len = kept.length;
					System.arraycopy(kept, 0, buf, 0, len);
				} else
				try {
					len = in.read(buf, 0, 10240);
				} catch (Throwable ignored) {len = 0;}
				if (len > 0) {
					buf[len] = 0;
					byte[] head = rep;
					rep = new byte[head.length + len + 1];
					System.arraycopy(head, 0, rep, 0, head.length);
					System.arraycopy(buf, 0, rep, head.length, len);
					rep[rep.length - 1] = 0;

					// два пакета в одном чтении: всё после первого маркера <X>,
					// за которым идёт метка следующего пакета ("xxxx_"), откладывается
					// до следующего вызова
					for (int p = 0; p + 8 < rep.length; p++)
						if (rep[p] == endMarker[0] && rep[p + 1] == endMarker[1]
							&& rep[p + 2] == endMarker[2] && rep[p + 7] == '_') {
							unreadBytes.put(socket, Arrays.copyOfRange(rep, p + 3, rep.length - 1));
							rep = Arrays.copyOf(rep, p + 4);
							rep[p + 3] = 0;
							break;
						}

					// проверка маркера окончания связки
					// (определяется как <X>)
					offset = rep.length - 1
						- endMarker.length;
					if (offset < 0
						|| rep[offset]   != endMarker[0]
						|| rep[offset + 1] != endMarker[1]
						|| rep[offset + 2] != endMarker[2]
						)
					    offset = rep.length
					    - 1;
					else {
						// подготовка к передаче на обработку
						rep[offset] = 0;

						// возврат данных
						return rep;
					}
				} else return new byte[0];
			}
		} catch (Throwable t) {}
		return rep;
	}

	// возврат пакета, полученного от readPacket (len байт без маркера), в начало
	// непрочитанного по сокету: следующий readPacket по этому сокету вернёт его первым
	public static void unreadPacket(Object socket, byte[] packet, int len) {
		if (len <= 0) return;
		final byte[] kept = unreadBytes.remove(socket);
		final byte[] back = Arrays.copyOf(packet, len + endMarker.length + (kept == null ? 0 : kept.length));
		System.arraycopy(endMarker, 0, back, len, endMarker.length);
		if (kept != null) System.arraycopy(kept, 0, back, len + endMarker.length, kept.length);
		unreadBytes.put(socket, back);
	}

	// определение типа сборки по имени пакета
	public static int getBuildType() {
		String tag = "g_Av";

		try {

			if (gameTable == null) {
				logDebug(tag, "Gg");
				return 0;
			}
			String pkgName = gameTable.getContext().getPackageName();

			if (pkgName.matches("chi.gb.dn"))
			    return 1;
		} catch (Throwable t) {logDebug("g_AV", t.getMessage());}
		return 0;
	}

	// создание панели списка
	// [параметры]
	//	ViewGroup      root         — указатель на корневой объект
	//	View           avatar       — связанный объект
	//	float          x, y         — координаты левого верхнего угла объекта
	//	float          width        — ширина объекта
	//	float          height       — высота объекта
	public static SelectionList makeSelectionList(
			ViewGroup root, View avatar, float x, float y
				, float width, float height ) {
		String tag       = "g_MLi";
		SelectionList list = null;

		try {

			// создание панели
			list = new SelectionList(avatar, width, height);

			// включение изображения в поверхность окна
			if (root != null) root.addView(list);

			// задание параметров
			list.setX(x); list.setY(y);			 // координаты списка
			list.setLayoutParams(					 // базовые размеры объекта в разметке
		        new RelativeLayout.LayoutParams((int) width, (int) height));
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return list;
	}

	// создание индикатора ожидания
	// [параметры]
	//	ViewGroup      root         — указатель на корневой объект
	//	float          x, y         — координаты объекта
	//	float          width        — ширина объекта
	//	float          height       — высота объекта
	public static SpinnerView makeSpinner(
			ViewGroup root, float x, float y, float width, float height ) {
		String tag       = "g_MPr";
		SpinnerView panel = null;

		try {
			panel = new SpinnerView(x, y, width, height);
			if (root != null) root.addView(panel);
		} catch (Throwable t) {
			logDebug(tag, t.getMessage());
		}
		return panel;
	}

	// поиск карты в раскладке игрока с определённым индексом
	// [параметры]
	//	int           seat        — индекс игрока (1-4)
	//	int           cardIndex   — индекс, идентифицирующий карту (0-35)
	public static TileView findCard(int seat, int cardIndex) {
		String tag    = "g_Gc";
		TileView card  = null;
		HandLayout hand = null;

		try {

			// проверка исходных данных
			if (seat < 1 || seat > 4) logDebug(tag, "w_" + seat);
			if (cardIndex < 0 || cardIndex > 35) logDebug(tag, "v_" + cardIndex);

			// поиск указанного игрока...
			if ((hand = getZone(seat)) == null) return null;
			// ... поиск карты игрока
			final int count = hand.getCount();
			for (int i = 0; i < count; ++i){
				if ((card = hand.getCard(i)) == null) return null;
				if (cardIndex == card.cardIndex) return card;
			}
		} catch (Throwable t) {reportError("g_GC", t.getMessage());}
		return null;
	}

	// получение объекта игрока по номеру
	// [параметры]
	//	int           num         — номер игрока
	public static HandLayout getZone(int num) {
		String tag    = "g_GH";
		HandLayout zone = null;

		try {

			// поиск указанного игрока...
			switch (num) {
				case 1: zone = player1;					 return zone;
				case 2: zone = player2;					 return zone;
				case 3: zone = player3;					 return zone;
				case 4: zone = player4;					 return zone;
			}
		} catch (Throwable t) {reportError(tag, t.getMessage());}
		return zone;
	}

	// запуск вертикального блока
	// [параметры]
	//	ViewGroup      root         — указатель на корневой объект
	//	float          width        — ширина (в точках); может быть отрицательной
	public static void makeColumnLayout(ViewGroup root, float width) {
		String tag = "g_MCo";

		try {
			// задание стандартного набора параметров
			LinearLayout container = new LinearLayout(gameTable.getContext());

			// присоединение к вышестоящему блоку
			if (root != null) root.addView(container);

			// задание параметров изображения
			int w = 0;
			if (width < 0)
			    w = LinearLayout.LayoutParams.WRAP_CONTENT;
			else if (width > 0.f) w = (int) width;
			container.setLayoutParams
			(new LinearLayout.LayoutParams(
					w, LinearLayout.LayoutParams.WRAP_CONTENT));
			container.setOrientation(LinearLayout.VERTICAL);
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
	}

	// отправка отчёта об исключении
	// [аргументы]
	//	String         title        — тип ошибки
	//	String         message      — информативное сообщение
	public static void reportException(String title, String message) {

		// проверка аргументов
		if (message == null)   return;

		try {

			// отправка отчёта
			sendLog("exc", title, message);

			gameTable.myTurn = localSeat == attackerSeat
				|| localSeat == defenderSeat;
			showToast(27, 1);
		} catch (Throwable ignore) {}
	}

	// загрузка фонового изображения
	// [параметры]
	//	Resources      res          — ресурсы приложения
	public static boolean loadBackground(Resources res) {

		try {

			// освобождение ранее выделенной памяти
			if (tableImage != null) {tableImage.recycle();
				tableImage = null;}

			int resId;

			// выбор фона для отображения
			switch (backgroundStyle) {
				case 1: resId = R.drawable.bg1;
					break;
				case 2: resId = R.drawable.bg2;
					break;
				case 3: resId = R.drawable.bg3;
					break;
				default:// без фонового изображения
					return true;
			}
			final int max = Math.max(screenWidth, screenHeight); // макс. сторона экрана
			tableImage = decodeResourceScaled(res, resId
				, max, max);
			return (tableImage != null);
		} catch (Throwable t) {return false;}
	}

	// метод для генерации перемешанной колоды карт
	// (признаки партии и 36 двузначных номеров карт в случайном порядке)
	public static String shuffleDeckCode() {
		String tag  = "g_Sh";
		String code = "";

		try {

			// формирование колоды карт
			StringBuilder cards = new StringBuilder("");
			ArrayList<Integer> deck = new ArrayList<>();
			for (int i = 35; i >= 0; --i)
			    deck.add(i);

			// вытаскивание из списка произвольно
			// выбранных номеров карт
			for (int i = 36; i > 0; --i) {

				// вытаскиваем из колоды карту с определённым порядковым номером...
				final int index = (int) (i * Math.random());
				final int val   = deck.get(index);
				// ... и удаляем его из дальнейшего использования
				deck.remove(index);

				String s = (val < 10) ? "0"+String.valueOf(val)
					: ""+String.valueOf(val);
				cards.append(s);
			}
			code = gameType + "_" + teamPlay + "_" + loserSeat
				+ "_" + cards.toString();
		} catch (Throwable t) {reportError(tag, t.getMessage());}
		// три однозначных признака, три разделителя и 36 двузначных номеров
		if (code.length() != 78) {
			reportError(tag, "len_" + code);
		}
		return code;
	}

	// отправка отчёта об ошибке
	// [аргументы]
	//	String         title        — тип ошибки
	//	String         message      — информативное сообщение
	public static void reportError(String title, String message) {

		// проверка аргументов
		if (message == null)   return;

		try {

			// отправка отчёта
			sendLog("err", title, message);

			gameTable.myTurn = localSeat == attackerSeat
				|| localSeat == defenderSeat;
			showToast(27, 1);
		} catch (Throwable ignore) {
		}
	}

	// признак игрока по номеру
	public static boolean isMale(int seat) {
		String tag  = "g_GSx";
		boolean ret = true;

		try {

			// поиск указанного игрока...
			switch (seat) {
				case 1: return player1.male;
				case 2: return player2.male;
				case 3: return player3.male;
				case 4: return player4.male;
			}
		} catch (Throwable t) {reportError(tag, t.getMessage());}
		return ret;
	}

	// закрытие сокетов
	public static void closeSockets(int socketId) {
		String tag  = "G_Ss";

		try {

			// действие 1: закрытие серверного сокета (кроме socketId == 2)
			if (socketId != 2) {
				if (serverSocket != null) {
					((Socket) serverSocket).close();
					serverSocket = null;
				}
			}
			// действие 2: закрытие остальных сокетов
			if (clientSocket != null) {
				if (clientSocket instanceof BluetoothSocket)
				    ((BluetoothSocket) clientSocket).close();
				else if (clientSocket instanceof Socket)
				    ((Socket) clientSocket).close();
				clientSocket = null;
			}
			if (seat2Socket != null) {
				if (seat2Socket instanceof BluetoothSocket)
				    ((BluetoothSocket) seat2Socket).close();
				else if (seat2Socket instanceof Socket)
				    ((Socket) seat2Socket).close();
				seat2Socket = null;
			}
			if (seat3Socket != null) {
				if (seat3Socket instanceof BluetoothSocket)
				    ((BluetoothSocket) seat3Socket).close();
				else if (seat3Socket instanceof Socket)
				    ((Socket) seat3Socket).close();
				seat3Socket = null;
			}
			if (seat4Socket != null) {
				if (seat4Socket instanceof BluetoothSocket)
				    ((BluetoothSocket) seat4Socket).close();
				else if (seat4Socket instanceof Socket)
				    ((Socket) seat4Socket).close();
				seat4Socket = null;
			}
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
	}

	// проверка: есть ли пустой слот между занятыми слотами на столе
	public static boolean hasUncoveredGap() {
		String tag  = "g_AP";
		boolean ret = false;

		try {

			if (gameTable.paused) return false;

			if (tablePile.getEntry(2) == null) return false;
			for (int i = 0; i <= 4; i += 2)
			    if (tablePile.getEntry(i) != null
					&& tablePile.getEntry(i + 1) == null
					&& tablePile.getEntry(i + 2) != null)
				{return true;}
		} catch (Throwable t)
		    {reportError(tag, t.getMessage());}
		return ret;
	}

	// формирование списка путей к изображениям в папке DCIM
	public static ArrayList<String> listPhotos() {
		ArrayList<String> collection = new ArrayList<>();

		try {
			// преднастройка указателей
			File f;

			// путь к папке DCIM во внешнем хранилище
			String dcimDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/"
			    + Environment.DIRECTORY_DCIM;

			f = new File(dcimDir);
			// проверка возможности просмотра DCIM
			if (!f.exists())     return collection;
			if (!f.canRead())    return collection;

			// анализ содержимого каталога DCIM
			final String fileList[] = f.list();
			int count = 0;
			if (fileList != null)
			    for (int i = 0; i < fileList.length; ++i) {

				    // не более 20 элементов в общем списке коллекции
				    if (count >= 20) break;

				    // проверка текущего элемента каталога
				    f = new File(dcimDir + "/" + fileList[i]);
				    if (!f.exists())  continue;
				    if (!f.canRead()) continue;
				    if (f.isDirectory()) {
					    // и не скрытым
					    if (fileList[i].startsWith(".")) continue;
					    // на уровень ниже
					    final String fotoFileList[] = f.list();
					    for (int j = 0; j < fotoFileList.length; ++j) {
						    // не более 20 элементов в общем списке коллекции
						    if (count >= 20) break;

						    final String lowerCase = fotoFileList[j].toLowerCase(Locale.getDefault());
						    if (lowerCase.endsWith(".jpg")
							    ||  lowerCase.endsWith(".png"))
							{
								collection.add(dcimDir
								    + "/" + fileList[i] + "/" + fotoFileList[j]);
								++count;
							}
					    }
				    } else if (f.isFile()) {
					    final String lowerCase = fileList[i].toLowerCase(Locale.getDefault());
					    if (lowerCase.endsWith(".jpg")
						    ||  lowerCase.endsWith(".png"))
						{
							collection.add(dcimDir + "/" + fileList[i]);
							++count;
						}
				    }
			    }
		} catch (Throwable ignored) {
		}
		return collection;
	}

	// отправка отладочных сообщений на сервер
	// [параметры]
	//	String         title        — заголовок отладочного сообщения
	//	String         message      — само сообщение
	public static void logDebug(String title, String message) {

		try {
			sendLog("dbg", title, message);
		} catch (Throwable ignored) {}
	}

	// проверка страны устройства по списку стран
	public static boolean isRussianRegion() {
		String tag = "g_Cc";

		try {

			String country = Locale.getDefault().getDisplayCountry(Locale.US);

			if (country.equalsIgnoreCase("Russia")) return true;
			if (country.equalsIgnoreCase("Ukraine")) return true;
			if (country.equalsIgnoreCase("Belarus")) return true;
			if (country.equalsIgnoreCase("Kazakhstan")) return true;
			if (country.equalsIgnoreCase("Uzbekistan")) return true;
			if (country.equalsIgnoreCase("Tajikistan")) return true;
			if (country.equalsIgnoreCase("Armenia")) return true;
			if (country.equalsIgnoreCase("Azerbaijan")) return true;
			if (country.equalsIgnoreCase("Moldova")) return true;
			if (country.equalsIgnoreCase("Latvia")) return true;
			if (country.equalsIgnoreCase("Lithuania")) return true;
			if (country.equalsIgnoreCase("Estonia")) return true;
			if (country.equalsIgnoreCase("Georgia")) return true;
			if (country.equalsIgnoreCase("Turkmenistan")) return true;
			if (country.equalsIgnoreCase("Kyrgyzstan")) return true;
		} catch (Throwable t) {logDebug(tag, t.getMessage());}
		return false;
	}
}
