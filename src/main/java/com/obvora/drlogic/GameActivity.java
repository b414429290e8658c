/*
 * Runs the game activity around a GameScreen: a Handler tick every 200 ms on the main thread calls
 * onTimer, which reads the screen's request flags, clears each one and turns it into a platform
 * action such as ads, dialogs, sign-in, saves, leaderboards or matchmaking. Online play goes
 * through Firebase Realtime Database. searchRoom either claims a "Waiting" entry with status 0 on
 * the same channel (FirebaseJoinRoom) or publishes its own (FirebaseCreateRoom). Both sides then
 * exchange space-separated text messages through the "ToCreator" and "ToJoiner" children of a
 * "Gaming" room. The player profile lives in the static mSaveGame, is saved to SharedPreferences
 * and is merged with a Firestore copy after Firebase sign-in. leaveRoom resets all room state and
 * runs before every new search.
 */
package com.obvora.drlogic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.obvora.drlogic.tool.AdStatusListener;
import com.obvora.drlogic.tool.ScoreEntry;
import com.obvora.framework.Screen;
import com.obvora.framework.impl.GLGame;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameActivity extends GLGame {

    /**
     * Shared random source for stage seeds, the AI opponent's rating, country and name, the AI
     * wait time and the forced-disconnect roll in onDisconnected.
     */
    public static final Random rand = new Random();
    static final String TAG = "GameActivity";
	/**
	 * Compared with the remote-config "verOnline" value in startQuickOnlineGame and with the
	 * number an opponent sends in an "R" message; only equal versions let the online handshake
	 * continue.
	 */
	public static int verCode;
	/**
	 * When true, enables Log output and also skips analytics, achievement unlocks, Firestore
	 * profile writes and the matchmaking analytics event.
	 */
	public static boolean bDebug = false;
	/**
	 * Fixed once per process: nextInt(1000000) + 100000 yields a value from 100000 to 1099999.
	 */
	public static final int rs = GameActivity.rand.nextInt(1000000) + 100000;
	/**
	 * Set by updateUI once a Firebase user exists; the reset offer in onTimer and dialogReset
	 * requires it.
	 */
	public static boolean bSignedIn = false;
	/**
	 * The initial value is shorter than five characters, so loadFromCloud, saveToCloud and the
	 * Firestore part of submitHighScore all skip until updateUI stores the Firebase uid here;
	 * signOut restores it.
	 */
	private static String myID = "id";
	/**
	 * Its bHasAd flag is what onTimer waits for before attaching the banner to the layout.
	 */
	public static AdStatusListener adlistener = null;
	/**
	 * Becomes true once a cloud load attempt ends, whatever its outcome; saveToCloud writes
	 * nothing before then, so the cloud copy is not overwritten before processStateLoaded has had
	 * a chance to merge it.
	 */
	public static boolean mAlreadyLoadedState = false;
	/**
	 * True between onPause/onStop and onResume/onStart; onTimer uses it to keep driving an online
	 * match itself while the activity is in the background.
	 */
	public static boolean bPauseOrStop = false;

	/**
	 * Replaced by loadLocal in onCreate and possibly by the cloud copy in processStateLoaded; the
	 * fields set in between are lost on replacement.
	 */
	public static PlayerProfile mSaveGame = new PlayerProfile();

	// reward based video
	public static RewardedAd rewardedAd = null;
	// fb
	public static FirebaseAnalytics mFirebaseAnalytics = null;

	/**
	 * Key of the most recent "Gaming" room; leaveRoom and startQuickOnlineGame delete that node by
	 * key, even after room has been cleared.
	 */
	private String strLastGamingRoom = null;
	private boolean bSignedInGPGS = false;
	private int iFBverOnline = 0;
	/**
	 * bCreator selects the inbox: the creator reads "ToCreator" and writes "ToJoiner", the joiner
	 * the reverse; only the creator sends round info in tryStartGame. mMultiPlayer gates
	 * sendMessage and the ping check.
	 */
	private boolean bCreator = false, bDisconnectedOnGame = false,
			mMultiPlayer = false;

	/**
	 * sendMessage stamps the sent time and every received message stamps the received time;
	 * onTimer pings after 5 s without sending and treats 24 s without receiving as a disconnect.
	 */
	private long lastPingSentTime, lastPingReceivedTime;

	boolean firstTimeCreate = true;
	GameScreen mygame = null;
	/**
	 * Refreshed at the start of each onTimer tick, so every throttle in this class measures time
	 * that is at most one 200 ms tick old.
	 */
	private long curTime = System.currentTimeMillis();
	/**
	 * lastInterRequestTime limits interstitial load requests to one per 30 s; lastCloudSaveTime
	 * limits unforced cloud saves to one per 30 s.
	 */
	private long lastInterRequestTime = 0, lastCloudSaveTime = 0;
	/**
	 * Time of the last full-screen ad or rewarded video; showInterstitial waits 90 s or 150 s
	 * after it.
	 */
	private long lastInterstitialTime;
	Handler handle;
	Runnable checkAdRunnable;
	/**
	 * Becomes true once the banner view is added to frameLayout; after that onTimer only toggles
	 * its visibility.
	 */
	boolean bAdmobAttached = false;
	/**
	 * Reused by sendMessage for each single-entry updateChildren call; it is cleared before every
	 * use.
	 */
	Map<String, Object> post = new HashMap<>();
	private AdView gadView = null;
	private InterstitialAd interstitial = null;
	// Firebase
	private FirebaseAuth mAuth;
	ChildEventListener mListenerMessage;
	ValueEventListener mListenerRoom, mListenerConnected;
	// Firebase channel data
	private int iSendCount = 0;
	/**
	 * iChannel 0 is public auto-matching and 100 to 999 is a friendly channel typed in
	 * dialogChannel. iNextMatchTimeAI is the wait in seconds after which a channel 0 search
	 * switches to an AI opponent.
	 */
	private int iChannel = 0, iNextMatchTimeAI = 10;
	FirebaseDatabase database;
	private DatabaseReference room = null, roomWait = null;
	private FirebaseFirestore db;
	FirebaseRemoteConfig mFirebaseRemoteConfig;
	/**
	 * Limits leaderboard reloads to one per 5 s.
	 */
	private long lastRefreshHighScoreTime;



	/**
	 * One tick of the poll loop: runs onTimer once the screen exists, then reschedules itself 200
	 * ms later until the activity is finishing; onDestroy removes any pending tick.
	 */
	public void CheckAd() {

		if (mygame != null) {
			onTimer();

		}

		if (!isFinishing()) {
			handle.postDelayed(checkAdRunnable, 200);
		}
	}


	/**
	 * Creates a room in two writes: first "Gaming/<key>" with a "Live" timestamp and this side's
	 * listeners, then a "Waiting/<key>" entry holding channel, status 0 and the room key. The
	 * Waiting entry, which is what joiners search, is written only after the room exists, so any
	 * joiner that finds it also finds the room it names. Any failure calls leaveRoom, which also
	 * ends auto-matching.
	 */
	void FirebaseCreateRoom() {
		if (bDebug)
			Log.e(TAG, "Create Room");

		Map<String, Object> map = new HashMap<>();

		// Used as the "Live" value when formatting throws; otherwise it is replaced by a 14-digit
		// yyyyMMddHHmmss stamp in GMT+9.
		String strNow = "00000000000000";
		try {
			SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.KOREA);
			Date date = new Date(System.currentTimeMillis());
			sdfNow.setTimeZone(TimeZone.getTimeZone("GMT+9"));
			strNow = sdfNow.format(date);
		} catch (Exception ignored) {

		}
		// mListenerRoom watches this child; when leaveRoom deletes the room, the other side sees
		// null and calls onOpponentLeft.
		map.put("Live", strNow);

		// push() generates the key on the client; a null key abandons the search before anything
		// is written.
		final String newkeyGaming = database.getReference("Gaming").push().getKey();
		if (newkeyGaming == null) {
			leaveRoom();
			return;
		}
		database.getReference("Gaming").child(newkeyGaming).setValue(map).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // log in success
                Map<String, Object> map1 = new HashMap<>();
                map1.put("channel", iChannel);
                map1.put("status", 0);
                map1.put("room", newkeyGaming);
                // Set before the message listener is attached, because that listener uses bCreator
                // to delete each consumed message from "ToCreator".
                bCreator = true;
                iSendCount = 0;
                strLastGamingRoom = newkeyGaming;
                room = database.getReference("Gaming").child(newkeyGaming);
                room.child("Live").addValueEventListener(mListenerRoom);
                room.child("ToCreator").addChildEventListener(mListenerMessage);
                final String newkeyWaiting = database.getReference("Waiting").push().getKey();
                if (newkeyWaiting == null) {
                    leaveRoom();
                    return;
                }
                // Kept so leaveRoom can delete the waiting entry if nobody joins.
                roomWait = database.getReference("Waiting").child(newkeyWaiting);
                database.getReference("Waiting").child(newkeyWaiting).setValue(map1).addOnCompleteListener(task11 -> {
                    if (task11.isSuccessful()) {
                        // log in success
                        if (bDebug)
                            Log.e(TAG, "Room Created");
                    } else {
                        if (bDebug)
                            Log.e(TAG, "Room Creation failed.");
                        leaveRoom();
                    }
                });
            } else {
                leaveRoom();
            }
        });

	}

	/**
	 * Joins an existing room as the non-creator side. The transaction turns the waiting entry's
	 * status from 0 to 1, so only one joiner can claim it. Only a committed transaction whose
	 * stored value is 1 goes on: the waiting entry is deleted, listeners on "Live" and "ToJoiner"
	 * are attached, and "S" then "R" are sent. Every other outcome calls leaveRoom, which also
	 * ends auto-matching.
	 */
	void FirebaseJoinRoom(final String tempWaitingRoomName,
			final String tempGamingRoomName) {
		database.getReference("Waiting").child(tempWaitingRoomName)
				.child("status")
				.runTransaction(new Transaction.Handler() {
					@NonNull
					@Override
					public Transaction.Result doTransaction(@NonNull MutableData data) {
						// claim the waiting room only while its status is still 0
						if (data.getValue() == null) {
							// A null local value commits unchanged; onComplete then sees a null
							// snapshot and leaves the room.
							return Transaction.success(data);
						} else {
							Long value = (Long) data.getValue();
							if (value == null) {
								return Transaction.success(data);
							} else if (value == 1) {
								// Status 1 means another joiner claimed the entry first, so this
								// claim is aborted and onComplete leaves.
								return Transaction.abort();
							} else if (value == 0) {
								data.setValue(1);
								return Transaction.success(data);
							} else {
								return Transaction.abort();
							}

						}
					}

					@Override
					public void onComplete(DatabaseError databaseError,
							boolean b, DataSnapshot snapshot) {
						// b is the committed flag; an aborted transaction arrives here with b
						// false.
						if (b && snapshot != null) {

							if (snapshot.getValue() == null) {
								if (bDebug)
									Log.e(TAG, "snapshot getValue null");
								leaveRoom();
							} else if ((Long) snapshot.getValue() == 1) {
								// delete from waiting list
								database.getReference("Waiting").child(tempWaitingRoomName)
										.removeValue();
								// accept message
								bCreator = false;
								iSendCount = 0;
								// Both ping clocks start at the join, so the 24 s silence rule in
								// onTimer counts from now.
								lastPingReceivedTime = curTime;
								lastPingSentTime = curTime;
								mMultiPlayer = true;
								strLastGamingRoom = tempGamingRoomName;
								room = database.getReference("Gaming").child(
										tempGamingRoomName);
								room.child("Live").addValueEventListener(mListenerRoom);
								room.child("ToJoiner").addChildEventListener(mListenerMessage);
								// The creator has mMultiPlayer false until it receives "S", and
								// sendMessage drops everything while that flag is false, so "S"
								// must reach the creator before it can answer with its own "R"
								// version message.
								sendStart();
								sendRandomNumber();
							} else {
								if (bDebug)
									Log.e(TAG, "value not 1, snapshot : " + snapshot);
								leaveRoom();
							}
						} else {
							if (bDebug)
								Log.e(TAG, "b : " + b + ", snapshot : "
										+ snapshot);
							leaveRoom();
						}
					}
				});
	}

	/**
	 * Checks visibility first so the banner is paused once per hide, not on every 200 ms tick.
	 */
	public void HideAd() {
		if (gadView != null) {
			if (gadView.getVisibility() != View.INVISIBLE) {
				{
					gadView.pause();
					gadView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Resumes only on the transition to visible, mirroring HideAd.
	 */
	public void ShowAd() {
		if (gadView != null) {

			if (gadView.getVisibility() != View.VISIBLE) {
				gadView.setVisibility(View.VISIBLE);
				gadView.resume();
			}

		}
	}

	/**
	 * Runs from the MobileAds initialization callback. The banner is built and starts loading here
	 * but is not attached to the layout until onTimer sees loading finished and an ad available.
	 * The first interstitial load also starts here.
	 */
	public void createAdmobView() {
		gadView = new AdView(this);
		gadView.setAdUnitId(getResources().getString(R.string.banner_ad_id));
		gadView.setAdSize(getAdSize());
		adlistener = new AdStatusListener();
		gadView.setAdListener(adlistener);
		gadView.setVisibility(View.VISIBLE);
		gadView.loadAd(new AdRequest.Builder().build());

		interstitial = null;
		requestNewInterstitial();
	}

	/**
	 * Sets up Firestore, the Realtime Database, remote config and the listeners. The message and
	 * room listeners are only created here; FirebaseCreateRoom and FirebaseJoinRoom attach them
	 * and leaveRoom detaches them. The connection listener is attached at once and lives until
	 * onDestroy.
	 */
	private void createFireBase() {
		FirebaseApp.initializeApp(this);
		if (!bDebug) {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		}
		// db FirebaseFirestore
		
		db = FirebaseFirestore.getInstance();
		// Get the Firebase database instance 
		
		database = FirebaseDatabase.getInstance();

		// remote config

		mFirebaseRemoteConfig = FirebaseRemoteConfig
				.getInstance();

		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.build();
		mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

		mListenerMessage = new ChildEventListener() {

			@Override
			public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
				// Each inbox message is passed to onRealTimeMessageReceived and then deleted, so
				// reattaching a listener does not replay old messages.
				if (room != null) {
					try {
						onRealTimeMessageReceived(dataSnapshot
								.getValue(String.class));

						String key = dataSnapshot.getKey();
						// Checked again because handling a message can call leaveRoom (a short "P"
						// or a version mismatch in "R"), which sets room to null.
						if (key != null && room != null) {
							room.child(bCreator ? "ToCreator"
									: "ToJoiner").child(key).removeValue();
						}

					} catch (Exception e) {
						// An exception while handling the message skips the deletion above, so
						// that message stays in the inbox.
						if (bDebug)
							Log.e(TAG, "Exception onChildAdded.");
					}
				}
			}

			@Override
			public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {

			}

			@Override
			public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

			}

			@Override
			public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

			}

			@Override
			public void onCancelled(@NonNull DatabaseError databaseError) {

			}
		};
		mListenerRoom = new ValueEventListener() {
			@Override
			public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
				// room closed
				if (dataSnapshot.getValue() == null) {
					onOpponentLeft();
				}
			}

			@Override
			public void onCancelled(@NonNull DatabaseError databaseError) {

			}
		};

		mListenerConnected = FirebaseDatabase.getInstance().getReference(".info/connected")
				.addValueEventListener(new ValueEventListener() {
					@Override
					public void onDataChange(@NonNull DataSnapshot snapshot) {
						try {
							// Only a false value marks a drop; startOnlineGame clears
							// bDisconnectedOnGame, so it records a connection loss during the
							// current match, and onDisconnected uses it to choose between
							// "disconnected" and "opponent left".
							boolean connected = snapshot.getValue(Boolean.class);
							if (!connected) {
								bDisconnectedOnGame = true;
							}
						} catch (Exception ignored) {
						}
					}

					@Override
					public void onCancelled(@NonNull DatabaseError error) {
					}
				});

		// Fetches with a 3600 s cache window, then activates and reads "verOnline";
		// startQuickOnlineGame reads the value again before each search.
		mFirebaseRemoteConfig.fetch(3600).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				if (task.isSuccessful()) {
					mFirebaseRemoteConfig.activate();

					iFBverOnline = (int) mFirebaseRemoteConfig
							.getLong("verOnline");

					if (bDebug)
						Log.e(TAG, "iAppVersion : " + iFBverOnline);
				} else {
					if (bDebug)
						Log.e(TAG, "Fetch failed.");
				}
			}
		});
	}

	/**
	 * Asks for a friendly channel. The input must be exactly three characters and parse to 100 to
	 * 999: "099" passes the length check but parses to 99 and is rejected, as is any two-digit
	 * entry. A valid number starts a friendly search on that channel.
	 */
	private void dialogChannel() {

		leaveRoom();

		final EditText textEdit = new EditText(this);
		AlertDialog.Builder builder = makeDialog();
		builder.setTitle(getString(R.string.go_to_fiftinet));
		builder.setMessage(getString(R.string.input_channel));
		textEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setView(textEdit);

		builder.setPositiveButton(android.R.string.ok,
				(dialog, whichButton) -> {
                    String val = textEdit.getText().toString();
                    if (val.length() != 3) {
                        Toast.makeText(getApplicationContext(), getString(R.string.input_channel), Toast.LENGTH_LONG).show();
                    } else {
                        int tmp = Integer.parseInt(val);
                        if (tmp > 99 && tmp < 1000) {
                            // Resets the search timer, which drives the 40 s timeout; the AI
                            // switch never applies here because it only runs on channel 0.
                            mygame.g_fSandWatchTime = 0;
                            startQuickOnlineGame(tmp);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.input_channel), Toast.LENGTH_LONG).show();
                        }
                    }
                });

		builder.setNegativeButton(android.R.string.cancel,
				(dialog, whichButton) -> {
                    // Do nothing on Cancel
                });

		Dialog dialog = builder.create();
		dialog.setOnShowListener(dialog1 -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(textEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });

		dialog.show();

	}

	/**
	 * Leaves any room, then edits the stored name; the save is unforced, so the cloud copy updates
	 * only if 30 s have passed since the last cloud save.
	 */
	private void dialogName() {

		leaveRoom();

		final EditText textEdit = new EditText(this);
		AlertDialog.Builder builder = makeDialog();
		builder.setTitle(getString(R.string.change_your_name_here));
		textEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		textEdit.setText(mSaveGame.myName);
		builder.setView(textEdit);

		builder.setPositiveButton(android.R.string.ok,
				(dialog, whichButton) -> {
                    mSaveGame.myName = textEdit.getText().toString();
                    saveSetting();
                });

		builder.setNegativeButton(android.R.string.cancel,
				(dialog, whichButton) -> {			// Do nothing on Cancel
                });

		final Dialog dialog = builder.create();
		dialog.setOnShowListener(dialog12 -> {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(textEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });

		dialog.show();

	}

	/**
	 * The message shows the resets left as 3 - iReset, e.g. iReset 1 shows 2. The same conditions
	 * onTimer checked are tested again on OK, and the save is forced so the reset profile reaches
	 * the cloud at once.
	 */
	private void dialogReset() {

		AlertDialog.Builder builder = makeDialog();

		String strTmp = getString(R.string.do_you_really_want)
				+ "\n" + (3 - mSaveGame.iReset)
				+ getString(R.string.times_left);

		builder.setMessage(strTmp).setCancelable(true)
				.setPositiveButton(android.R.string.ok,
						(dialog, id) -> {
                            dialog.cancel();
                            if (bSignedIn && mSaveGame.rating() < 18000 && mSaveGame.iReset < 3 && mAlreadyLoadedState){
                                mSaveGame.reset();
                                saveSetting(true);
                            }
                        })

				.setNegativeButton(android.R.string.cancel,
						(dialog, id) -> dialog.cancel());

		AlertDialog alert11 = builder.create();
		alert11.setTitle(getString(R.string.we_can_reset_this_app));
		alert11.show();
	}

	/**
	 * Two steps: Play Games server-side access yields an auth code, which becomes a Firebase
	 * credential. Success goes to updateUI, which stores the uid and loads the cloud profile. A
	 * failed first step does nothing; a failed Firebase sign-in shows a toast.
	 */
	private void firebaseAuthWithPlayGames() {

		if (bDebug)
			Log.e(TAG, "firebaseAuthWithPlayGames");

        PlayGames.getGamesSignInClient(this)
                .requestServerSideAccess(
                        "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com",
                        /* forceRefreshToken= */ false)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        AuthCredential credential = PlayGamesAuthProvider.getCredential(task.getResult());
                        FirebaseAuth.getInstance().signInWithCredential(credential)
                                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {

                                    @Override
                                    public void onComplete(@NonNull Task<AuthResult> task1) {
                                        if (task1.isSuccessful()) {
                                            // Sign in success, update
                                            // with the signed-in user's information
                                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                                            if (bDebug) {
                                                Log.e(TAG, "signInWithCredential:success");
                                                Log.e(TAG, "name : " + user.getDisplayName());
                                                Log.e(TAG, "id : " + user.getUid());
                                            }
                                            updateUI(user);
                                        } else {
                                            // If sign in fails, display a message to the user.
                                            if (bDebug)
                                                Log.e(TAG, "signInWithCredential:failure",
                                                        task1.getException());

                                            Toast.makeText(GameActivity.this, "Authentication failed.",
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                    }
                });
	}

	/**
	 * Converts the screen width to dp for the adaptive banner, e.g. 1080 px at density 2.625 gives
	 * 411 dp after truncation.
	 */
	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the
		// ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(
				this, adWidth);
	}

	private void initAds() {

		bAdmobAttached = false;

		// Backdating the last ad by 60 s means the first 90 s gap in showInterstitial ends 30 s
		// after start and the 150 s gap ends 90 s after start.
		lastInterstitialTime = curTime - 60000;

		// Admob
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
				createAdmobView();
			}
		});

	}

	/**
	 * Firebase sign-in state; Play Games sign-in is tracked separately in bSignedInGPGS.
	 */
	private boolean isSignedIn() {
		return mAuth.getCurrentUser() != null;
	}

	private boolean isSignedInPlayGame() {
		return this.bSignedInGPGS;
	}

	/**
	 * Replaces the static profile with the copy stored under "game" in this activity's private
	 * preferences.
	 */
	private void loadLocal() {
		SharedPreferences sel = getPreferences(MODE_PRIVATE);
		mSaveGame = new PlayerProfile(sel, "game");
	}

	/**
	 * Main-thread handler for the screen's request flags. Each flag is cleared before it is acted
	 * on, so a request is handled exactly once even when the action opens a dialog or starts
	 * another activity. It also runs the matchmaking timeouts, the ping and disconnect check, and
	 * banner attachment.
	 */
	private void onTimer() {

		SetImmersiveUI();

		curTime = System.currentTimeMillis();

		// On the public channel, a search that lasts longer than iNextMatchTimeAI seconds (9 to
		// 28) switches to an AI opponent; startOnlineGameAI calls leaveRoom, which clears
		// g_bAutoMatching, so the 40 s timeout below does not also fire.
		if (mygame.g_bAutoMatching) {
			if (mygame.g_fSandWatchTime > iNextMatchTimeAI && iChannel == 0) {
				startOnlineGameAI();
			}
		}

		// A search still running after 40 s is abandoned; given the AI switch, this is reached
		// only on friendly channels.
		if (mygame.g_fSandWatchTime > 40 && mygame.g_bAutoMatching) {
			leaveRoom();
		}

		if (mygame.g_bCancelAutomatch) {
			mygame.g_bCancelAutomatch = false;

			leaveRoom();
		}

		if (mygame.g_bRequestReward) {
			mygame.g_bRequestReward = false;

			requestNewReward();
		}

		if (mygame.g_bShowVideo) {
			mygame.g_bShowVideo = false;

			showVideo();
		}

		if (mygame.g_bShowAchievements) {
			mygame.g_bShowAchievements = false;

			showAchievements();
		}

		if (bPauseOrStop) {
			// keep the online match running while paused
			if (mygame.g_iGameMode == GameScreen.GAMEMODE_ONLINE) {
				// A fixed 0.2 s step matches the 200 ms period of this loop.
				mygame.dt = 0.2f;
				mygame.processOnline();
			}
		}

		// check opponent
		if (mMultiPlayer) {
			// Any outgoing message counts as a ping, so "T" is sent only after 5 s without other
			// traffic; 24 s without any incoming message is treated as a disconnect.
			if (curTime - lastPingSentTime > 5000) {
				sendPing();
			}
			if (curTime - lastPingReceivedTime > 24000) {
				onDisconnected();
			}
		}

		if (mygame.g_bWantToPrivacy) {
			mygame.g_bWantToPrivacy = false;
			
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://blog.example/privacy-policy"));
				startActivity(browserIntent);
			} catch (Exception e1) {
				if (bDebug)
					Log.e(TAG, "go to rate activity exception");
			}
		}

		if (mygame.g_bGoToRate) {
			mygame.g_bGoToRate = false;
			dialogRate();
		}

		if (mygame.g_bWantToChannel) {
			mygame.g_bWantToChannel = false;
			dialogChannel();
		}

		if (mygame.g_bWantToChangeName) {
			mygame.g_bWantToChangeName = false;
			dialogName();
		}

		// The reset dialog is offered only when signed in, with rating below 18000, fewer than 3
		// resets used, and the cloud state already loaded; dialogReset checks the same again on
		// OK.
		if (mygame.g_bWantToReset){
			mygame.g_bWantToReset = false;
			if (bSignedIn && mSaveGame.rating() < 18000 && mSaveGame.iReset < 3 && mAlreadyLoadedState){
				dialogReset();
			}
		}

		// The screen's multiplayer button always searches the public channel 0; friendly channels
		// go through dialogChannel.
		if (mygame.g_bMultiPlayStart) {
			mygame.g_bMultiPlayStart = false;

			if (!mygame.g_bAutoMatching) {
				mygame.g_fSandWatchTime = 0;
				startQuickOnlineGame(0);
			}
		}

		if (mygame.g_bWantToRefreshHighScore) {
			mygame.g_bWantToRefreshHighScore = false;
			refreshHighScore();
		}

		// Any nonzero code is dispatched by sendInfo, which resets it to 0.
		if (mygame.g_iInfoToSend > 0) {
			sendInfo();
		}

		if (mygame.g_bWantToSignOut) {
			mygame.g_bWantToSignOut = false;
			leaveRoom();
			signOut();
		}

		if (mygame.g_bWantToSignIn) {
			mygame.g_bWantToSignIn = false;
			startUserInitiatedSignIn();
		}

		// Leaving a match: the room is left (counting as a loss if still online), an interstitial
		// may show with the 90 s gap, and the screen returns to the offline board if the match
		// started from offline play, otherwise to the profile tab.
		if (mygame.g_bWantToExit) {
			mygame.g_bWantToExit = false;

			leaveRoom();
			showInterstitial(true);

			// refresh scoreboard
			if (Assets.gpLeaderboards[99] != null
					&& mSaveGame.rating() >= Assets.gpLeaderboards[99].score) {
				refreshHighScore();
			}

			if (mygame.g_bWasOffline) {

				mygame.match.board = mygame.match.boardOffline;
				mygame.onSurfaceChanged();
				mygame.changeGameMode(GameScreen.GAMEMODE_OFFLINE);
			} else {
				mygame.changeGameMode(GameScreen.GAMEMODE_TAB_PROFILE);
			}
		}

		if (mygame.g_bWantToMainMenu) {
			mygame.g_bWantToMainMenu = false;

			showInterstitial(true);
			mygame.changeGameMode(GameScreen.GAMEMODE_SELSTAGE);
		}

		if (mygame.g_bWantToNextLevel) {
			mygame.g_bWantToNextLevel = false;

			// Between levels the longer 150 s gap applies.
			showInterstitial(false);

			mygame.match.boardOffline.g_iStageNo++;
			mygame.startOfflineGame();
		}

		if (mygame.g_bSubmitHighScore) {
			mygame.g_bSubmitHighScore = false;

			submitHighScore();
		}

		if (mygame.g_bShowMoreApps) {
			mygame.g_bShowMoreApps = false;

			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(
						"market://search?q=pub:Example Studio") );
				startActivity(browserIntent);
			} catch (Exception e1) {
				if (bDebug)
					Log.e(TAG, "show moreapps exception");
			}
		}

		// check local save request
		if (mygame.g_bNeedBackUp) {
			// Achievements are unlocked before the save so the newly set bAchieve flags are stored
			// with it.
			mygame.g_bNeedBackUp = false;

			unlockAchievements();
			saveSetting();
		}

		if (mygame.g_bWantToFinish) {
			mygame.g_bWantToFinish = false;
			finish();
		}

		// The banner is attached once, only after loading reaches 100, an ad has loaded, and the
		// screen is neither in an online match nor its ending screen.
		if (!bAdmobAttached && gadView != null) {

			if (adlistener != null) {

				if (mygame.g_iLoadingState >= 100) {
					if (adlistener.bHasAd) {
						if (mygame.g_iGameMode != GameScreen.GAMEMODE_ONLINE &&
								mygame.g_iGameMode != GameScreen.GAMEMODE_MULTIENDING) {

							bAdmobAttached = true;
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

							frameLayout.addView(gadView, params);
							gadView.setVisibility(View.VISIBLE);
						}
					}
				}

			}
		}

		// 광고가 붙었다면
		else if (bAdmobAttached) {
			// After attachment the banner is hidden during online matches and shown otherwise;
			// both calls do nothing when the state already matches.
			if (mygame.g_iGameMode == GameScreen.GAMEMODE_ONLINE) {
				HideAd();
			} else {
				ShowAd();
			}
		}
	}

	/**
	 * Restarts the interstitial gap so no full-screen ad follows right after a rewarded video, and
	 * tells the screen to grant the reward.
	 */
	private void onVideoWatched() {

		lastInterstitialTime = curTime;

		if (mygame != null) {
			mygame.g_bVideoWatched = true;
		}
	}

	/**
	 * Merges a cloud profile string with the local one. A null or unparsable string only marks the
	 * state as loaded, which lets the local profile be uploaded later. Otherwise levels are merged
	 * slot by slot and the whole cloud profile wins when its iReset is higher, or equal with at
	 * least as many games; the winner is saved locally.
	 */
	private void processStateLoaded(String utf) {

		if (utf == null) {

			mAlreadyLoadedState = true;

		} else {
			if (bDebug)
				Log.e(TAG, "OnStateLoaded OK");

			PlayerProfile load;
			try {
				load = new PlayerProfile(utf);
			} catch (Exception e) {
				if (bDebug)
					Log.e(TAG, "OnStateLoaded Error");

				mAlreadyLoadedState = true;
				return;
			}

			// Music and sound switches always stay as set on this device.
			load.musicDisabled = mSaveGame.musicDisabled;
			load.soundDisabled = mSaveGame.soundDisabled;
			boolean bServerWin = false;

			// Each of the 8 slots keeps the higher value in both profiles, e.g. local 5 and cloud
			// 3 both become 5, so whichever profile wins keeps the best levels.
			for (int i = 0; i < 8; i++) {
				if (load.iLevel[i] < mSaveGame.iLevel[i]) {
					load.iLevel[i] = mSaveGame.iLevel[i];
				} else if (mSaveGame.iLevel[i] < load.iLevel[i]) {
					mSaveGame.iLevel[i] = load.iLevel[i];
				}
			}

			if (load.iReset > mSaveGame.iReset) {
				bServerWin = true;
			} else if (load.iReset == mSaveGame.iReset) {
				if (load.iGetGameCount() >= mSaveGame.iGetGameCount()) {
					bServerWin = true;
				}
			}

			if (bDebug)
				Log.e(TAG, "Server win : " + bServerWin);

			if (bServerWin) {
				mSaveGame = load;
				saveLocal();
			}
			mAlreadyLoadedState = true;
		}
	}


	/**
	 * Loads one rewarded video. Dismissal or a failure to show drops the ad and loads another, so
	 * one is usually ready. Music is paused while it shows and resumed after dismissal unless
	 * disabled in the profile.
	 */
	private void requestNewReward() {
		RewardedAd.load(this, getString(R.string.video_ad_id),
				new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        super.onAdLoaded(ad);
                        rewardedAd = ad;
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                lastInterstitialTime = curTime;
                                rewardedAd = null;
                                requestNewReward();
                                if (Assets.music != null && !mSaveGame.musicDisabled)
                                    Assets.music.play();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);

                                rewardedAd = null;
                                requestNewReward();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                lastInterstitialTime = curTime;
                                if (Assets.music != null)
                                    Assets.music.pause();
                            }
                        });
                    }
                });
	}

	/**
	 * Writes the profile under "game" in this activity's private preferences.
	 */
	private void saveLocal() {
		SharedPreferences sel = getPreferences(MODE_PRIVATE);
		mSaveGame.save(sel, "game");
	}

	/**
	 * With no ad loaded, requests one at most every 30 s. With one loaded and no search running,
	 * shows it once the gap has passed: bFinal uses 90 s and otherwise 150 s, e.g. after an ad at
	 * t = 0 a final call shows the next one only from t = 90000 ms.
	 */
	private void showInterstitial(boolean bFinal) {

		if (interstitial == null) {
			if (curTime - lastInterRequestTime > 30000) {
				requestNewInterstitial();
			}
		} else if (mygame == null || !mygame.g_bAutoMatching) {
			int iGap = bFinal ? 90000 : 150000;
			if (curTime - lastInterstitialTime >= iGap) {

				interstitial.show(this);
			}
		}
	}

	/**
	 * With no video ready, starts a load instead; the reward callback runs only if the user earns
	 * it.
	 */
	private void showVideo() {
		if (rewardedAd != null) {
			rewardedAd.show(this, new OnUserEarnedRewardListener() {
				@Override
				public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
					onVideoWatched();
				}
			});
		} else {
			if (bDebug)
				Log.e(TAG, "Admob video not ready");
			requestNewReward();
		}
	}

	/**
	 * Restoring the short ID stops cloud loads, saves and Firestore leaderboard writes.
	 */
	private void signOut() {
		myID = "id";
		FirebaseAuth.getInstance().signOut();
	}

	/**
	 * Each achievement index is checked once: the local flag is set before the unlock call, so an
	 * unlock is requested at most once per profile. Thresholds are wins above 0, 9, 99 and 999,
	 * streaks above 2, 4 and 9, and ratings above 9999, 11999, 13999, 15999 and 17999.
	 */
	private void unlockAchievements() {

		if (!bDebug && isSignedInPlayGame()) {
			// Do unlocking here

			if (!mSaveGame.bAchieve[0]) {
				if (mSaveGame.iWin > 0) {
					mSaveGame.bAchieve[0] = true;
					PlayGames.getAchievementsClient(this)
							.unlock(getString(R.string.achievement_start));
				}
			}
			if (!mSaveGame.bAchieve[1]) {
				if (mSaveGame.iWin > 9) {
					mSaveGame.bAchieve[1] = true;
					PlayGames.getAchievementsClient(this)
							.unlock(getString(R.string.achievement_merge_10));
				}
			}
			if (!mSaveGame.bAchieve[2]) {
				if (mSaveGame.iWin > 99) {
					mSaveGame.bAchieve[2] = true;
					PlayGames.getAchievementsClient(this)
							.unlock(getString(R.string.achievement_merge_100));
				}
			}
			if (!mSaveGame.bAchieve[3]) {
				if (mSaveGame.iWin > 999) {
					mSaveGame.bAchieve[3] = true;
					PlayGames.getAchievementsClient(this)
							.unlock(getString(R.string.achievement_merge_1000));
				}
			}
			if (!mSaveGame.bAchieve[4]) {
				if (mSaveGame.iStreak > 2) {
					mSaveGame.bAchieve[4] = true;
					PlayGames.getAchievementsClient(this)
							.unlock(getString(R.string.achievement_combo_3));
				}
			}
			if (!mSaveGame.bAchieve[5]) {
				if (mSaveGame.iStreak > 4) {
					mSaveGame.bAchieve[5] = true;
					PlayGames.getAchievementsClient(this)
							.unlock(getString(R.string.achievement_combo_5));
				}
			}
			if (!mSaveGame.bAchieve[6]) {
				if (mSaveGame.iStreak > 9) {
					mSaveGame.bAchieve[6] = true;
					PlayGames.getAchievementsClient(this)
							.unlock(getString(R.string.achievement_combo_10));
				}
			}
			if (!mSaveGame.bAchieve[7]) {
				if (mSaveGame.rating() > 9999) {
					mSaveGame.bAchieve[7] = true;
					PlayGames.getAchievementsClient(this)
							.unlock(getString(R.string.achievement_class_monster_ball));
				}
			}
			if (!mSaveGame.bAchieve[8]) {
				if (mSaveGame.rating() > 11999) {
					mSaveGame.bAchieve[8] = true;
					PlayGames.getAchievementsClient(this)
							.unlock(getString(R.string.achievement_class_ultra_ball));
				}
			}
			if (!mSaveGame.bAchieve[9]) {
				if (mSaveGame.rating() > 13999) {
					mSaveGame.bAchieve[9] = true;
					PlayGames.getAchievementsClient(this)
							.unlock(getString(R.string.achievement_class_great_ball));
				}
			}
			if (!mSaveGame.bAchieve[10]) {
				if (mSaveGame.rating() > 15999) {
					mSaveGame.bAchieve[10] = true;
					PlayGames.getAchievementsClient(this)
							.unlock(getString(R.string.achievement_class_poke_ball));
				}
			}
			if (!mSaveGame.bAchieve[11]) {
				if (mSaveGame.rating() > 17999) {
					mSaveGame.bAchieve[11] = true;
					PlayGames.getAchievementsClient(this)
							.unlock(getString(R.string.achievement_class_master_ball));
				}

			}
		}
	}

	/**
	 * "Yes" opens this package's store page; a missing store app is caught.
	 */
	void dialogRate() {
		AlertDialog.Builder builder = makeDialog();

		builder.setTitle(getString(R.string.we_need_your_rate));
		builder.setMessage(getString(R.string.dialog_msg));

		builder.setPositiveButton("Yes",
				(dialog, which) -> {
					try {
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + getPackageName()));
						startActivity(intent);
					} catch (Exception e) {
						if (bDebug)
							Log.e(TAG, "DialogRate activity exception");
					}
				});

		builder.setNegativeButton("No",
				(dialog, which) -> {

                    // Canceled.
                });

		builder.create().show();
	}

	/**
	 * Creates the screen once and sets its country: SIM or network ISO code first, otherwise the
	 * locale's country, and a locale of KR or JP always wins, e.g. SIM "us" with locale "KR" gives
	 * "kr".
	 */
	@Override
	public Screen getStartScreen() {

		if (mygame == null) {
			mygame = new GameScreen(this);
			mygame.g_strCountry = getUserCountry();
			String country = Locale.getDefault().getCountry();

			if (mygame.g_strCountry == null) {
				mygame.g_strCountry = country;
			}
			if (country.equalsIgnoreCase("kr")) {
				mygame.g_strCountry = "kr";
			}
			if (country.equalsIgnoreCase("jp")) {
				mygame.g_strCountry = "jp";
			}
			mygame.setTouchListener(glView);
		}

		return mygame;
	}

	/**
	 * Returns a lowercase two-letter code from the SIM, falling back to the network, or null when
	 * neither has two letters or the service fails.
	 */
	public String getUserCountry() {
		String country = null;
		try {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null)
				return null;
			final String simCountry = tm
					.getSimCountryIso();

			if (simCountry != null && simCountry.length() == 2) { // SIM
																	// country

				country = simCountry.toLowerCase(Locale.US);

			} else {
				// network country
				String networkCountry = tm
						.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // network
																				// country

					country = networkCountry
							.toLowerCase(Locale.US);

				}
			}
		} catch (Exception ignored) {
		}

		return country;
	}

	/**
	 * Set during a match search; leaveRoom clears it.
	 */
	void keepScreenOn() {
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Cleans up every trace of the current room and can be called at any time. An online match in
	 * progress is reported to the opponent as "O N" and recorded locally as a loss, which must
	 * happen before mMultiPlayer and room are cleared because sendMessage drops messages after
	 * that.
	 */
	void leaveRoom() {
		if (bDebug)
			Log.e(TAG, "leaveRoom");
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (mygame != null && mygame.g_iGameMode == GameScreen.GAMEMODE_ONLINE) {
			sendGameOver(false);

			mygame.onMultiFinished(GameScreen.GAMEOVER_LOSE);
		}
		mMultiPlayer = false;
		if (roomWait != null) {
			roomWait.removeValue();
			roomWait = null;
		}
		// Listeners are removed before the room node is deleted, so this side's own room listener
		// does not see "Live" vanish and call onOpponentLeft for its own deletion.
		if (room != null) {
			room.child("Live").removeEventListener(mListenerRoom);
			if (bCreator)
				room.child("ToCreator").removeEventListener(mListenerMessage);
			else
				room.child("ToJoiner").removeEventListener(mListenerMessage);
			if (bDebug)
				Log.e(TAG, "leavingRoom");
			room.removeValue();
			room = null;
		}
		// Also deletes the last room by key, covering the case where room was already cleared.
		try {
			if (strLastGamingRoom != null)
				database.getReference(
						"Gaming/" + strLastGamingRoom)
						.removeValue();
		} catch (Exception e) {
			if (bDebug)
				Log.e(TAG, "Exception on delete LastPlayRoom.");
		}
		if (mygame != null) {
			mygame.g_bAutoMatching = false;

			// A disconnected state is kept so the screen can still show it after cleanup.
			if (mygame.gameState != GameScreen.kGameStateDisconnected)
				setGameState(GameScreen.kGameStateNone);
		}
	}

	/**
	 * Reads Users/<uid>. Every completed read sets mAlreadyLoadedState, even a failure or a
	 * missing document, so saveToCloud is allowed from then on.
	 */
	void loadFromCloud(){
		if (myID != null && myID.length() >= 5) {
			if (db != null){
			db.collection("Users")
					.document(myID)
					.get()
					.addOnCompleteListener(
							new OnCompleteListener<DocumentSnapshot>() {
								@Override
								public void onComplete(@NonNull Task<DocumentSnapshot> task) {
									if (task.isSuccessful()) {
										DocumentSnapshot document = task
												.getResult();
										if (document != null) {
											if (document.exists()) {
												processStateLoaded(
														document.getString("game"));
											}
										} else {
											if (bDebug)
												Log.e(TAG, "No such document");
										}
									} else {
										if (bDebug)
											Log.e(TAG,
													"get failed with ",
													task.getException());
									}
									mAlreadyLoadedState = true;
								}
							});
		}}
	}

	/**
	 * All dialogs use the platform dialog theme through this builder.
	 */
	public AlertDialog.Builder makeDialog() {
		return new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
	}

	/**
	 * Back undoes a move in play, goes from a tab to the exit screen and from stage selection to
	 * the profile tab, and closes the activity from the exit or loading screen.
	 */
	@Override
	public void onBack() {

		if (!isFinishing() && mygame != null) {
			if (mygame.g_iGameMode == GameScreen.GAMEMODE_OFFLINE
					|| mygame.g_iGameMode == GameScreen.GAMEMODE_ONLINE) {
				mygame.undo();
			} else if (mygame.g_iGameMode == GameScreen.GAMEMODE_TAB_PROFILE
					|| mygame.g_iGameMode == GameScreen.GAMEMODE_TAB_SETTINGS
					|| mygame.g_iGameMode == GameScreen.GAMEMODE_TAB_LEADERBOARD) {
				mygame.changeGameMode(GameScreen.GAMEMODE_EXIT);
			} else if (mygame.g_iGameMode == GameScreen.GAMEMODE_EXIT || mygame.g_iGameMode == GameScreen.GAMEMODE_LOADING) {
				finish();
			} else if (mygame.g_iGameMode == GameScreen.GAMEMODE_SELSTAGE) {
				mygame.changeGameMode(GameScreen.GAMEMODE_TAB_PROFILE);
			}
		}
	}

	/**
	 * Order matters: the local profile is loaded before anything can save it, and mAuth is set
	 * before onStart reads it. A silent Play Games check follows; if that succeeds and no Firebase
	 * user exists, Firebase sign-in starts. The tick loop starts after 1 s, and the result
	 * launcher is registered here because the Activity Result API requires registration before the
	 * activity starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadLocal();
		createFireBase();
		mAuth = FirebaseAuth.getInstance();
		initAds();

		PlayGamesSdk.initialize(this);

		PlayGames.getGamesSignInClient(this)
				.isAuthenticated()
				.addOnCompleteListener(task -> {
					if (task.isSuccessful() && task.getResult().isAuthenticated()){
						bSignedInGPGS = true;
						PlayGames.getPlayersClient(this)
								.getCurrentPlayer()
								.addOnCompleteListener(task2 -> {
									if (mAuth.getCurrentUser() == null) {
										firebaseAuthWithPlayGames();
									}
								});

					}

				});

		checkAdRunnable = new Runnable() {
			@Override
			public void run() {
				CheckAd();
			}
		};
		handle = new Handler(this.getMainLooper());
		handle.postDelayed(checkAdRunnable, 1000);

		someActivityResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {

				});
	}

	@Override
	public void onDestroy() {
		// Stops the tick loop and the connection listener before the activity is torn down.
		handle.removeCallbacks(checkAdRunnable);
		FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(mListenerConnected);
		super.onDestroy();
	}

	/**
	 * Runs after 24 s without messages. During an online match it is shown as this side's
	 * disconnect when the connection dropped, or, for rating at least 20000 with streak at least
	 * 5, on a 1-in-10 roll; otherwise the opponent is taken to have left and this side wins.
	 */
	void onDisconnected() {

		if (mygame != null
				&& mygame.g_iGameMode == GameScreen.GAMEMODE_ONLINE) {

			if (bDisconnectedOnGame || (mSaveGame.rating() >= 20000 && mSaveGame.iStreak >=5 && rand.nextInt(10) == 0)){
				
				leaveRoom();
				setGameState(GameScreen.kGameStateDisconnected);
			}
			else { // opponent left
				
				onOpponentLeft();
			}
		} else {
			
			leaveRoom();
			setGameState(GameScreen.kGameStateNone);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);
	}

	/**
	 * Records a win if a match was running, then restarts the search when a public search was in
	 * progress. bFind is read before leaveRoom because leaveRoom clears g_bAutoMatching.
	 */
	void onOpponentLeft() {

		if (mygame != null
				&& mygame.g_iGameMode == GameScreen.GAMEMODE_ONLINE) {
			mygame.onMultiFinished(GameScreen.GAMEOVER_WIN);
		}

		boolean bFind = mygame != null && mygame.g_bAutoMatching;

		leaveRoom();
		
		// iChannel below 100 here means channel 0; friendly searches are not restarted.
		if (bFind && iChannel < 100) {
			startQuickOnlineGame(0);
		}
	}

	/**
	 * A pending search is abandoned on pause, but a running online match continues through
	 * onTimer.
	 */
	@Override
	public void onPause() {

		bPauseOrStop = true;

		if (Assets.music != null) {
			Assets.music.pause();
		}

		if (mygame != null && mygame.g_bAutoMatching) {
			leaveRoom();
		}
		super.onPause();
	}

	void onRealTimeMessageReceived(String sw) {

		lastPingReceivedTime = curTime;

		if (sw != null && mygame != null) {

			// A limit of -1 keeps trailing empty fields, so a profile name ending in a space is
			// rebuilt exactly by the P branch.
			String[] msgarr = sw.split(" ", -1);

			if (msgarr[0].equals("U")) { // update score exchange

				if (mygame.g_iGameMode == GameScreen.GAMEMODE_ONLINE) {
					mygame.match.opp.iScore = Integer.parseInt(msgarr[1]);
					Assets.playSound(Assets.soundAttack);
				}
			} else if (msgarr[0].equals("S")) {
				if (bDebug)
					Log.e(TAG, "Received Start");

				mMultiPlayer = true;
				sendRandomNumber();

			} else if (msgarr[0].equals("I")) {
				// Only the creator sends "I" (see tryStartGame), so this starts the joiner's match
				// with the creator's difficulties and stage seeds for all three boards.
				setGameState(GameScreen.kGameStateActive);

				mygame.match.boardsOnline[0].g_iDifficulty = Integer
						.parseInt(msgarr[1]);
				mygame.match.boardsOnline[0].g_iStageNo = Integer
						.parseInt(msgarr[2]);
				mygame.match.boardsOnline[1].g_iDifficulty = Integer
						.parseInt(msgarr[3]);
				mygame.match.boardsOnline[1].g_iStageNo = Integer
						.parseInt(msgarr[4]);
				mygame.match.boardsOnline[2].g_iDifficulty = Integer
						.parseInt(msgarr[5]);
				mygame.match.boardsOnline[2].g_iStageNo = Integer
						.parseInt(msgarr[6]);

				if (bDebug)
					Log.e(TAG, "Received Round Info");

				startOnlineGame();
			} else if (msgarr[0].equals("O")) { // game over

				if (mygame.g_iGameMode == GameScreen.GAMEMODE_ONLINE) {
					setGameState(GameScreen.kGameStateRoundEnded);
					// "Y" from the sender is this side's loss; sendGameOver(true) sends it.
					if (msgarr[1].equals("Y")) {
						mygame.onMultiFinished(GameScreen.GAMEOVER_LOSE);
					} else {
						mygame.onMultiFinished(GameScreen.GAMEOVER_WIN);
					}
				}
			} else if (msgarr[0].equals("A")) {

				mygame.match.opp.iRating = Integer.parseInt(msgarr[1]);

				// The second side to ask for a rematch starts the round: if this side already
				// asked, it now waits for round info and tryStartGame lets the creator begin;
				// otherwise the request is shown as an offer.
				if (mygame.gameState == GameScreen.kGameStateRequestingForRematch) {
					setGameState(GameScreen.kGameStateWaitingForRoundInfo);
					tryStartGame();
				}
				else {
					setGameState(GameScreen.kGameStateRematchOffered);
				}
			}
			else if (msgarr[0].equals("P")) { // Received profile of opponent

				int len = msgarr.length;

				// A profile needs rating, country and at least one name word, e.g. "P 9000 5 Bob"
				// has 4 fields; further fields are name words rejoined with spaces.
				if (len < 4){
					leaveRoom();
					return;
				}

				mygame.match.opp.iRating = Integer.parseInt(msgarr[1]);
				mygame.match.opp.iCountry = Integer.parseInt(msgarr[2]);
				mygame.match.opp.cName = msgarr[3];
				for (int i = 4; i < len; i++) {
					mygame.match.opp.cName += " " + msgarr[i];
				}
				tryStartGame();
			} else if (msgarr[0].equals("R")) { // Received version number of opponent

				if (bDebug)
					Log.e(TAG, "Received random number");

				int iRN = Integer.parseInt(msgarr[1]);

				// With equal versions both sides send their profiles, and the first profile
				// received lets the creator start through tryStartGame.
				if (GameActivity.verCode == iRN) {
					setGameState(GameScreen.kGameStateWaitingForRoundInfo);
					sendMyProfile();

					if (!mygame.match.bFriendlyMatch && !bDebug) {

						int rating = mSaveGame.rating();
						// The analytics channel is rating / 1000, e.g. 12345 gives "channel12" and
						// 7500 gives "channel07"; only values below 30 are logged, with the wait
						// clamped to 2 to 30 seconds.
						int channelNo = rating / 1000;
						long time = (long) mygame.g_fSandWatchTime;
						if (time < 2) {
							time = 2;
						}
						if (time > 30) {
							time = 30;
						}

						if (bDebug)
							Log.e(TAG, "Automatching elapsed time : " + time);

						String strChannel0;
						if (channelNo < 10) {
							strChannel0 = "channel0" + channelNo;
						} else {
							strChannel0 = "channel" + channelNo;
						}
						if (channelNo < 30 && mFirebaseAnalytics != null) {
							Bundle params = new Bundle();
							params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, strChannel0);
							params.putLong(FirebaseAnalytics.Param.VALUE, time);

							mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,params);
						}
					}
				} else if (GameActivity.verCode < iRN) {

					// opponent runs a newer version
					leaveRoom();

					mygame.g_bAutoMatching = false;

					try {
						Toast.makeText(getApplicationContext(),
								R.string.you_should_update,
								Toast.LENGTH_LONG).show();

						// Launch the Play Store
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + getPackageName()));
						startActivity(intent);
					} catch (Exception ignored) {
					}

				} else if (mygame.match.bFriendlyMatch) {
					try {
						Toast.makeText(getApplicationContext(), R.string.remind_친구대전,
								Toast.LENGTH_SHORT).show();
					} catch (Exception ignored) {
					}
				}
			}
		}
	}

	@Override
	public void onResume() {

		super.onResume();

		// Cleared again on resume, ending the background drive of online play in onTimer.
		bPauseOrStop = false;

		if (bDebug)
			Log.e(TAG, "onResume");
	}

	@Override
	public void onStart() {

		super.onStart();

		if (bDebug)
			Log.e(TAG, "onStart");
		bPauseOrStop = false;

		 // An existing Firebase user restores the uid and loads the cloud profile once, through
		 // updateUI.
		 FirebaseUser currentUser = mAuth.getCurrentUser();
		// Check if user is signed in (non-null) and update UI accordingly.
		if (currentUser != null){
			updateUI(currentUser);
		}

	}

	@Override
	public void onStop() {

		bPauseOrStop = true;
		
		if (bDebug)
			Log.e(TAG, "onStop");

		if (Assets.music != null)
			Assets.music.pause();

		// Every room is left on stop except a running online match, which keeps going through
		// onTimer while bPauseOrStop is set.
		if (mygame == null || mygame.g_iGameMode != GameScreen.GAMEMODE_ONLINE) {
			leaveRoom();
		}

		super.onStop();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		super.onSurfaceChanged(gl, width, height);

		if (mygame != null) {
			mygame.onSurfaceChanged();
		}
	}

	/**
	 * The first surface preloads the assets; a later one means the GL context was recreated, so
	 * assets are reloaded and the batcher's cached bound texture is cleared to force a rebind.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		super.onSurfaceCreated(gl, config);

		if (firstTimeCreate) {
			Assets.preload(this);
			firstTimeCreate = false;
		} else {
			Assets.reload();

			if (mygame != null) {
				if (mygame.batcher != null) {
					mygame.batcher.boundTexture = null;
				}
			}
		}
	}

	/**
	 * Loads the top 100 Firestore leaderboard entries by score into Assets.gpLeaderboards, at most
	 * once every 5 s. i counts parsed entries and becomes the tab's maxindex.
	 */
	void refreshHighScore() {
		if (db != null && mygame != null) {
			if (curTime - lastRefreshHighScoreTime < 5000) {
				return;
			}
			lastRefreshHighScoreTime = curTime;

			db.collection("Leaderboards")
					.orderBy("score", Query.Direction.DESCENDING)
					.limit(100)
					.get()
					.addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
						@Override
						public void onSuccess(QuerySnapshot documentSnapshots) {
							int i = 0;
							for (QueryDocumentSnapshot document : documentSnapshots) {
								{

									if (Assets.gpLeaderboards[i] == null) {
										Assets.gpLeaderboards[i] = new ScoreEntry();
									}

									try {
										Assets.gpLeaderboards[i].setData(
												document.getString("name"),
												document.getLong("win"),
												document.getLong("lose"),
												document.getLong("draw"),
												document.getLong("country"),
												document.getLong("score"), i + 1);
										i++;
									} catch (Exception e) {
										// A failed parse leaves i unchanged, so the next document
										// fills the same slot and ranks stay contiguous.
										Assets.gpLeaderboards[i] = null;
										if (bDebug)
											Log.e(TAG,
													"Error on parsing leaderboard data.");
									}
								}
							}

							if (mygame.tabLeaderboard != null) {
								mygame.tabLeaderboard.maxindex = i;
							}
						}
					});

		}
	}

	/**
	 * Loads only when no ad is held, stamping the request time for the 30 s limit in
	 * showInterstitial; dismissal or a failure to show drops the ad and loads another.
	 */
	public void requestNewInterstitial() {

		if (interstitial == null) {
			lastInterRequestTime = curTime;
			InterstitialAd.load(this,
					getResources().getString(R.string.full_ad_id),
					new AdRequest.Builder()
							.build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            super.onAdLoaded(ad);
                            interstitial = ad;
                            interstitial.setImmersiveMode(true);
                            interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    lastInterstitialTime = curTime;
                                    interstitial = null;
                                    requestNewInterstitial();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);

                                    interstitial = null;
                                    requestNewInterstitial();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                    if (Assets.music != null)
                                        Assets.music.pause();
                                    lastInterstitialTime = curTime;
                                }
                            });
                        }
                    });
		}
	}

	public void saveSetting() {
		saveSetting(false);
	}

	/**
	 * Always saves locally; the cloud save needs Firebase sign-in and either bForce or 30 s since
	 * the last cloud save, e.g. with a cloud save at 0 s, saves at 10 s and 25 s stay local and
	 * one at 31 s also reaches the cloud.
	 */
	public void saveSetting(boolean bForce) {
		saveLocal();

		if (isSignedIn()) {
			if (bForce || (curTime - lastCloudSaveTime > 30000)) {

				lastCloudSaveTime = curTime;
				saveToCloud();
			}
		}
	}

	/**
	 * Stores the serialized profile as the single field "game" in Users/<uid>; this needs a loaded
	 * state, an ID of at least five characters, and debug mode off.
	 */
	void saveToCloud() {

		if (mSaveGame != null && mSaveGame.strToString != null && mAlreadyLoadedState) {
			if (myID != null && myID.length() >= 5) {

				if (bDebug)
					Log.e(TAG, "saveToCloud");

				if (!bDebug){
					try {
						Map<String, Object> document = new HashMap<>();
						document.put("game", mSaveGame.strToString);
						db.collection("Users")
								.document(myID)
								.set(document);
					} catch (Exception ignored) {
					}
				}
			}
		}

	}

	/**
	 * Reads the whole "Waiting" list once and joins the first entry with status 0 on this side's
	 * channel. Entries missing a field throw and are skipped. If none matches, this side creates
	 * its own room; a failed read ends the search.
	 */
	void searchRoom() {

		if (database == null)
			return;

		database.getReference("Waiting")
				.get()
				.addOnCompleteListener(
						new OnCompleteListener<DataSnapshot>() {
							@Override
							public void onComplete(@NonNull Task<DataSnapshot> task) {
								if (task.isSuccessful()) {
									DataSnapshot document = task
											.getResult();
									if (bDebug)
										
										Log.e(TAG, "data : " + document);

									for (DataSnapshot person : document
											.getChildren()) {

										if (person != null) {
											try {
												long status = person.child("status").getValue(Long.class);
												long channel = person.child("channel").getValue(Long.class);
												if (status == 0 && channel == iChannel) {

													FirebaseJoinRoom(person.getKey(),person.child("room").getValue(String.class));
													return;
												}
											} catch (Exception ignored) {
											}
										}
									}

									// can't find an entry
									// we should register
									// ours
									FirebaseCreateRoom();

								} else {
									leaveRoom();
									if (bDebug)
										Log.e(TAG,
												"Error getting documents:"
														+ task.getException());
								}
							}						});

	}

	/**
	 * The creator picks the round for both sides: both ratings at least 9000 give difficulties
	 * 1,2,3, both above 8000 give 0,1,2, and anything else gives 0,0,1, e.g. 9500 against 8500
	 * gives 0,1,2. Stage seeds run from 10000 to 1009999 and are sent in the "I" message.
	 */
	void sendGameBegin() {
		if (mygame == null || mygame.match == null) {
			return;
		}

		if (mSaveGame.rating() >= 9000 && mygame.match.opp.iRating >= 9000) {
			mygame.match.boardsOnline[0].g_iDifficulty = 1;
			mygame.match.boardsOnline[1].g_iDifficulty = 2;
			mygame.match.boardsOnline[2].g_iDifficulty = 3;
		} else if (mSaveGame.rating() > 8000 && mygame.match.opp.iRating > 8000) {
			mygame.match.boardsOnline[0].g_iDifficulty = 0;
			mygame.match.boardsOnline[1].g_iDifficulty = 1;
			mygame.match.boardsOnline[2].g_iDifficulty = 2;
		} else {
			mygame.match.boardsOnline[0].g_iDifficulty = 0;
			mygame.match.boardsOnline[1].g_iDifficulty = 0;
			mygame.match.boardsOnline[2].g_iDifficulty = 1;
		}
		mygame.match.boardsOnline[0].g_iStageNo = rand
				.nextInt(1000000) + 10000;
		mygame.match.boardsOnline[1].g_iStageNo = rand
				.nextInt(1000000) + 10000;
		mygame.match.boardsOnline[2].g_iStageNo = rand
				.nextInt(1000000) + 10000;

		sendMessage("I "
				+ mygame.match.boardsOnline[0].g_iDifficulty
				+ " "
				+ mygame.match.boardsOnline[0].g_iStageNo
				+ " "
				+ mygame.match.boardsOnline[1].g_iDifficulty
				+ " "
				+ mygame.match.boardsOnline[1].g_iStageNo
				+ " "
				+ mygame.match.boardsOnline[2].g_iDifficulty
				+ " "
				+ mygame.match.boardsOnline[2].g_iStageNo);
	}

	/**
	 * true sends "O Y", which the receiver records as its own loss.
	 */
	void sendGameOver(boolean b) {

		if (b)
			sendMessage("O Y");
		else
			sendMessage("O N");

		setGameState(GameScreen.kGameStateRoundEnded);
	}

	/**
	 * Codes from the screen: 1 win, 2 loss, 3 rematch request, 4 score update; the field is
	 * cleared before sending so each code goes out once.
	 */
	void sendInfo() {
		if (mygame != null) {
			int itmp = mygame.g_iInfoToSend;
			mygame.g_iInfoToSend = 0;
			if (itmp == 1) {
				sendGameOver(true);
			} else if (itmp == 2) {
				sendGameOver(false);
			} else if (itmp == 3) {
				sendRequestRematch();
			} else if (itmp == 4) {
				sendMove();
			}
		}
	}

	//send message to opponent
	void sendMessage(String sw) {
		// Writes {count: text} into the other side's inbox. Messages are silently dropped before
		// the handshake sets mMultiPlayer.
		if (room == null) {
			return;
		}
		if (mMultiPlayer) {
			lastPingSentTime = curTime;

			post.clear();
			post.put(Integer.toString(iSendCount), sw);
			room.child(bCreator ? "ToJoiner" : "ToCreator").updateChildren(post);
			iSendCount++;
		}
	}

	void sendMove() {
		if (mygame == null || mygame.match == null)
			return;

		sendMessage("U " + mygame.match.me.iScore);
	}

	void sendMyProfile() {
		if (mygame == null || mygame.match == null)
			return;

		// The name goes last because it may contain spaces; the P branch rejoins fields 4 onward.
		sendMessage("P " + mSaveGame.rating() + " " + mygame.match.me.iCountry + " " + mSaveGame.myName);
	}

	void sendPing() {

		// The receiver has no branch for "T"; its only effect is refreshing the receiver's
		// last-received time.
		sendMessage("T");
	}

	void sendRandomNumber() {
		// Despite the name, sends the version code that the R branch compares.
		sendMessage("R " + GameActivity.verCode);
	}

	/**
	 * Sends this side's rating with the request. If the opponent already offered, this side starts
	 * waiting for round info; otherwise it waits in the requesting state for the opponent's "A".
	 */
	void sendRequestRematch() {
		if (mygame == null) {
			return;
		}
		sendMessage("A "
				+ mSaveGame.rating());

		if (mygame.gameState == GameScreen.kGameStateRematchOffered) {
			setGameState(GameScreen.kGameStateWaitingForRoundInfo);
			tryStartGame();
		}else {
			setGameState(GameScreen.kGameStateRequestingForRematch);
		}
	}

	void sendStart() {
		sendMessage("S");
	}

	void setGameState(int iState) {

		if (mygame != null) {
			mygame.gameState = iState;
		}
	}

	/**
	 * Opens the achievements screen when signed in to Play Games, otherwise starts the Play Games
	 * sign-in.
	 */
	public void showAchievements() {
		if (isSignedInPlayGame()) {
			PlayGames.getAchievementsClient(this)
					.getAchievementsIntent()
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
							try {
								someActivityResultLauncher.launch(intent);
							} catch (Exception e) {
								if (bDebug)
									Log.e(TAG, "achievement activity exception");
							}
						}
					});
		} else {
			startUserInitiatedSignInPlayGame();
		}
	}

	void startOnlineGame() {
		// Clears the connection-drop flag so only drops during this match count in onDisconnected.
		bDisconnectedOnGame = false;
		if (mygame != null) {
			mygame.g_bAIOnlineMode = false;
			mygame.startOnlineGame();
		}
	}

	/**
	 * Replaces a human opponent with a generated one. Its rating is drawn from 7000 to 9999 and
	 * capped at this player's rating, e.g. own 8200 and drawn 9100 give 8200, so both are above
	 * 8000 and difficulties become 0,1,2 under the same tiers as sendGameBegin. g_bAIOnlineMode is
	 * set after startOnlineGame because that call clears it.
	 */
	void startOnlineGameAI() {
		
		leaveRoom();
		setGameState(GameScreen.kGameStateActive);

		
		String t[] = {"Aspect","Kraken","Bender","Lynch","BigPapa","MadDog","Browser","ODoyle","Bruise","Psycho"
			,"Cannon","Ranger","Clink","Ratchet","Cobra","Reaper","Colt","Rigs","Crank","Ripley"
			,"Creep","Hannibal","Daemon","Falcon","Decay","Rubble","Diablo","Sasquatch","Doom","Scar"
			,"Dracula","Shiver","Dragon","Skinner","Fender","Coffee","Fester","Slasher","Fisheye","Prometheus"
			,"Flack","Surge","Gargoyle","Sting","Grave","Trip","Gunner","Trooper","Hash","Fang"
			,"Hashtag","Vein","Rocky","Void","Ironclad","Combat","Blonde","Wraith","Knuckles","Zero"
			,"Steel","Kevlar","Lightning","Tito","BulletProof","FireBred","Titanium","Hurricane","Hornet","IronCut"
			,"Tempest","IronHeart","SteelForge","Pursuit","SteelFoil","Rebellious","Upsurge","Uprising","Overthrow","Breaker"
			,"Sabotage","Dissent","Subversion","Rebellion","Insurgent","Genius","AcidGosling","AdmiralTot","Hercules","AirportHobo"
			,"AlleyFrog","Alpha","AlphaReturns","Angel","AngelsCreed","ArsenicCoo","Atomic","Automatic","BabyBrown","Viper"
			,"BadBunny","Bazooka","Bearded","BeetleKing","BettyCricket","BitSentinel","Bitmap","Lion","Blister","Outlaw"
			,"Blitz","Blood","Wolf","BoomBeach","BoomBlaster","Bootleg","Bowie","Bowler","Screw","Ranger"
			,"Buckshot","BugBlitz","BugFire","Bugger","Scrapper","Javelin","Capital","Captain","Celtic","Centurion"
			,"Cereal","Chasm","ChewChew","Blackout","Ballistic","Furore","Uproar","Fury","Ire","Demented"
			,"Wrath","Madness","Schizo","Rage","Savage","Manic","Frenzy","Mania","Derange","CobraBite"
			,"Cocktail","Sandbox","CommandX","Commando","CongoWire","CoolIris","CoolWhip","Cosmo","Scorpion","CrashTest"
			,"CrazyEights","Returns","CrossThread","Snake","CupidDust","DaffyGirl","DahliaBumble","DaisyCraft","Dancing","Dangle"
			,"Madman","DarkHorse","DarkSide","Combat","DayHawk","DesertHaze","Desperado","DevilBlade","DevilChick","Dexter"
			,"Diamond","Digger","DiscoPotato","DiscoThunder","DiscoMate","DonStab","Socket","Dredd","Drift","Maniac"
			,"DropStone","Dropkick","Sweep","Napoleon","Maximus","Khan","Leon","Leonidas","Dutch","Cyrus",};


		int myRating = mSaveGame.rating();
		mygame.match.opp.iRating = rand.nextInt(3000) + 7000;
		
		if (mygame.match.opp.iRating > myRating){
			mygame.match.opp.iRating = myRating;
		}
		// Country is drawn from 2 to 236; the values listed in the switch are replaced with 95.
		mygame.match.opp.iCountry = rand.nextInt(235) + 2;
		
		
		switch (mygame.match.opp.iCountry) {
		case 8 :
		case 10:
		case 46:
		case 48:
		case 72:
		case 100:
		case 143:
		case 146:
		case 152:
		case 153:
		case 154:
		case 156:
		case 158:
		case 171:
		case 180:
		case 221:
			mygame.match.opp.iCountry = 95;
			break;
		default:
			break;
		}

		// The name joins two picks from indices 0 to 199 of the list and a number from 0 to 99999.
		mygame.match.opp.cName = t[rand.nextInt(200)] +
				t[rand.nextInt(200)] + rand.nextInt(100000);


		if (myRating >= 9000 && mygame.match.opp.iRating >= 9000) {
			mygame.match.boardsOnline[0].g_iDifficulty = 1;
			mygame.match.boardsOnline[1].g_iDifficulty = 2;
			mygame.match.boardsOnline[2].g_iDifficulty = 3;
		} else if (myRating > 8000 && mygame.match.opp.iRating > 8000) {
			mygame.match.boardsOnline[0].g_iDifficulty = 0;
			mygame.match.boardsOnline[1].g_iDifficulty = 1;
			mygame.match.boardsOnline[2].g_iDifficulty = 2;
		} else {
			mygame.match.boardsOnline[0].g_iDifficulty = 0;
			mygame.match.boardsOnline[1].g_iDifficulty = 0;
			mygame.match.boardsOnline[2].g_iDifficulty = 1;
		}
		mygame.match.boardsOnline[0].g_iStageNo = rand
				.nextInt(1000000) + 10000;
		mygame.match.boardsOnline[1].g_iStageNo = rand
				.nextInt(1000000) + 10000;
		mygame.match.boardsOnline[2].g_iStageNo = rand
				.nextInt(1000000) + 10000;

		startOnlineGame();

		mygame.g_bAIOnlineMode = true;

		if (!bDebug && mFirebaseAnalytics != null) {
			// The wait logged for AI matches is clamped to 2 to 50 seconds.
			long time = (long) mygame.g_fSandWatchTime;
			if (time < 2) {
				time = 2;
			}
			if (time > 50)
				time = 50;

			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "aichannel");
			params.putLong(FirebaseAnalytics.Param.VALUE, time);

			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
		}
	}

	/**
	 * Starts a search only when no room is open and none is running. A remote "verOnline" above
	 * this version sends the user to the store instead. The AI switch time is drawn from 9 to 28
	 * s. Channel 0 is public, and 100 to 999 marks a friendly match on that channel; the state is
	 * set before searchRoom runs.
	 */
	void startQuickOnlineGame(int iTmpChannel) {

		if (mygame != null && room == null && !mygame.g_bAutoMatching) {

			try {
				if (strLastGamingRoom != null)
					database.getReference(
							"Gaming/" + strLastGamingRoom)
							.removeValue();
			} catch (Exception ignored) {
			}

			iFBverOnline = (int) mFirebaseRemoteConfig
					.getLong("verOnline");

			if (bDebug) {
				Log.e(TAG, "iAppVersion : " + iFBverOnline);
			}

			if (iFBverOnline > GameActivity.verCode) {
				try {

					Toast.makeText(getApplicationContext(),
							R.string.you_should_update,
							Toast.LENGTH_LONG).show();

					// Launch the Play Store
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + getPackageName()));
					startActivity(intent);
				} catch (Exception ignored) {
				}
				return;
			}

			iNextMatchTimeAI = 9 + rand.nextInt(20);

			mygame.g_bAutoMatching = true;

			iChannel = 0;
			mygame.match.bFriendlyMatch = false;

			setGameState(GameScreen.kGameStateWaitingForMatch);
			keepScreenOn();

			if (iTmpChannel > 99 && iTmpChannel < 1000) {
				mygame.match.bFriendlyMatch = true;
				iChannel = iTmpChannel;
			}

			searchRoom();
		}

	}

	void startUserInitiatedSignIn() {

		// Nothing happens if a Firebase user already exists; with Play Games signed in, only the
		// Firebase step runs, otherwise Play Games sign-in starts first.
		if (mAuth.getCurrentUser() == null){
			if (bDebug)
				Log.e(TAG, "startUserInitiatedSignIn : mAuth null");

			if (isSignedInPlayGame()){

				if (bDebug)
					Log.e(TAG, "firebaseAuthWithPlayGames");
				firebaseAuthWithPlayGames();
				return;
			}


			if (bDebug)
				Log.e(TAG, "startUserInitiatedSignInPlayGame");
			startUserInitiatedSignInPlayGame();
		}
	}

	void startUserInitiatedSignInPlayGame(){
		PlayGames.getGamesSignInClient(this).signIn();
	}

	/**
	 * Writes a merged Firestore leaderboard document under the uid, with a server timestamp and a
	 * counter incremented by 1, and submits the rating to Play Games with a
	 * "wins-losses-draws-country" tag. The Firestore write needs an ID longer than five
	 * characters.
	 */
	public void submitHighScore() {

		long score = mSaveGame.rating();

		if (myID != null && db != null && mygame != null && myID.length() > 5 && mygame.match != null) {

			Map<String, Object> docData = new HashMap<>();
			docData.put("name", mSaveGame.myName);
			docData.put("win", mSaveGame.iWin);
			docData.put("lose", mSaveGame.iLose);
			docData.put("draw", mSaveGame.iDraw);
			docData.put("country", mygame.match.me.iCountry);
			docData.put("score", score);
			docData.put("timestamp", FieldValue.serverTimestamp());
			// This atomically increments the count field
			docData.put("count", FieldValue.increment(1));

			db.collection("Leaderboards")
					.document(myID)
					.set(docData,
							SetOptions.merge());
		}

		if (isSignedInPlayGame() && mygame != null && mygame.match != null) {

			String submit = mSaveGame.iWin+"-"+mSaveGame.iLose+"-"+mSaveGame.iDraw+"-"+mygame.match.me.iCountry;

			PlayGames.getLeaderboardsClient(this).submitScore(getString(R.string.leaderboard_rating), score, submit);
		}
	}

	/**
	 * Only the creator, once waiting for round info, sends "I" and starts; the joiner starts when
	 * that message arrives.
	 */
	void tryStartGame() {

		if (mygame != null && bCreator && mygame.gameState == GameScreen.kGameStateWaitingForRoundInfo) {
			sendGameBegin();

			setGameState(GameScreen.kGameStateActive);
			startOnlineGame();
		}
	}

	private ActivityResultLauncher<Intent> someActivityResultLauncher;

	/**
	 * Replaces the default name "Player" with the account's display name, stores the uid for cloud
	 * and leaderboard access, and loads the cloud profile unless a load has already finished.
	 */
	void updateUI(FirebaseUser user) {

		// Signed in successfully, show authenticated UI.
		if (user != null) {

			bSignedIn = true;

			if (mSaveGame.myName.equalsIgnoreCase("Player")) {
				mSaveGame.myName = user.getDisplayName();

				if (mygame != null && mygame.match != null) {
					mygame.match.me.cName = mSaveGame.myName;
				}
			}

			myID = user.getUid();

			if (!mAlreadyLoadedState) {

				loadFromCloud();

			}

		}
	}



}
