/*
 * Declares the local game view's callbacks, which receive streams of installed games, key-mapping
 * availability and a one-time full-screen prompt flag.
 */
package com.tormeren.main.ui.main.presenter;

import com.tormeren.data.bean.LocalGameBean;

import io.reactivex.Observable;

import java.util.ArrayList;

public class GameListContract {
    public interface GameListView {
        void showLocalGames(Observable<ArrayList<LocalGameBean>> games);
        void showKeymappingStatus(Observable<Boolean> status);
        void showFullScreenStatus(Observable<Boolean> status);
    }
}
