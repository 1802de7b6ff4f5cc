// Stand-in for RxPermissions2 (com.tbruyelle.rxpermissions2), which no registry serves.
// Answers from the permissions the app holds now (ContextCompat.checkSelfPermission). It shows no
// system dialog: a permission not held is answered denied, with the activity's rationale flag.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {

    private final Activity activity;
    private final Fragment fragment;

    public RxPermissions(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    private Activity activity() {
        Activity host = activity != null ? activity : fragment.getActivity();
        if (host == null) {
            throw new IllegalStateException("RxPermissions needs an attached fragment or an activity");
        }
        return host;
    }

    private Permission check(Activity host, String name) {
        boolean granted = ContextCompat.checkSelfPermission(host, name) == PackageManager.PERMISSION_GRANTED;
        return new Permission(name, granted,
                !granted && ActivityCompat.shouldShowRequestPermissionRationale(host, name));
    }

    /** One Permission per name, in order. */
    public Observable<Permission> requestEach(final String... permissions) {
        // With no names this gives an empty stream and request gives true; RxPermissions throws
        // IllegalArgumentException instead.
        return Observable.defer(() -> {
            Activity host = activity();
            List<Permission> answers = new ArrayList<>();
            for (String name : permissions) {
                answers.add(check(host, name));
            }
            return Observable.fromIterable(answers);
        });
    }

    /** One Permission for all names: granted when all are, asking again when any may be asked. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return requestEach(permissions).toList().map(answers -> {
            StringBuilder names = new StringBuilder();
            boolean granted = true;
            boolean rationale = false;
            for (Permission answer : answers) {
                names.append(names.length() == 0 ? "" : ", ").append(answer.name);
                granted &= answer.granted;
                rationale |= answer.shouldShowRequestPermissionRationale;
            }
            return new Permission(names.toString(), granted, !granted && rationale);
        }).toObservable();
    }

    /** True when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).all(permission -> permission.granted).toObservable();
    }
}
