package com.aldetia.company.main;

import com.galravio.main.TitleActivity;

/**
 * The cloud login screen, opened after a password change.
 */
public class CloudLoginActivity extends TitleActivity {
}
