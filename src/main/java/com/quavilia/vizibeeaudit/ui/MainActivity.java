/*
 * Hosts a seven-page audit form in a pager whose swiping is turned off, so pages change only
 * through the Prev and Next buttons. SectionsPagerAdapter creates one fragment type per page and
 * appends each one to fragmentList. The activity reads that list by page position to validate the
 * current form before moving forward, and to refresh a form when a page is selected. Next runs
 * validateEachForm, which stores its result in isValidateFlag; Prev moves back without any check.
 * Back returns to SelectDistributor unless the last page reports audit data still present.
 */
package com.quavilia.vizibeeaudit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.quavilia.vizibeeaudit.R;
import com.quavilia.vizibeeaudit.util.CustomViewPager;
import com.quavilia.vizibeeaudit.util.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

	private Button btnPrev, btnNext;
	private Fragment fragment;
	SectionsPagerAdapter mSectionsPagerAdapter;
	private CustomViewPager mViewPager;
	/**
	 * Position of the selected page, updated by onPageSelected and read by both buttons.
	 */
	private int currentItem = 0;
	/**
	 * Set only by validateEachForm and read right after it in onNextButtonClick.
	 */
	private boolean isValidateFlag = true;
	/**
	 * Every reader indexes this list by page position, so entries must be added in page order;
	 * index 6 holds the DairyProductsFragment.
	 */
	private List<Fragment> fragmentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fragmentList = new ArrayList<Fragment>();
		// Pages that the fragment manager restores never pass through getItem, so they rejoin the
		// list here, in page order.
		for (int i = 0; savedInstanceState != null && i < 7; i++) {
			// The tag format matches the one FragmentPagerAdapter gives its pages: the pager view
			// id followed by the position.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
			if (restored != null) {
				fragmentList.add(restored);
			}
		}
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		// With paging disabled, the only way forward is onNextButtonClick and its validation.
		mViewPager.setPagingEnabled(false);
		btnPrev = (Button) findViewById(R.id.btnPrev);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnPrev.setVisibility(View.INVISIBLE);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// Sets the button visibility for the first and last pages and refreshes the fragment
			// one position before the selected page. Example: selecting page 3 refreshes the
			// MaintenanceFragment at index 2.
			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				Fragment frag;
				switch (position) {
				case 0:
					btnPrev.setVisibility(View.INVISIBLE);
					btnNext.setVisibility(View.VISIBLE);
					break;

				case 1:
					btnPrev.setVisibility(View.VISIBLE);
					btnNext.setVisibility(View.VISIBLE);
					frag = fragmentList.get(0);
					((DistributorBoardFragment) frag).refreshResultData();
					break;

				case 2:
					btnPrev.setVisibility(View.VISIBLE);
					btnNext.setVisibility(View.VISIBLE);
					frag = fragmentList.get(1);
					((InfraStructureFragment) frag).refreshResultData();
					break;

				case 3:
					btnPrev.setVisibility(View.VISIBLE);
					btnNext.setVisibility(View.VISIBLE);
					frag = fragmentList.get(2);
					((MaintenanceFragment) frag).refreshResultData();
					break;

				case 4:
					btnPrev.setVisibility(View.VISIBLE);
					btnNext.setVisibility(View.VISIBLE);
					frag = fragmentList.get(3);
					((StorageFragment) frag).refreshResultData();
					break;

				case 5:
					btnPrev.setVisibility(View.VISIBLE);
					btnNext.setVisibility(View.VISIBLE);
					frag = fragmentList.get(4);
					((HandlingFragment) frag).refreshResultData();
					break;

				case 6:
					btnPrev.setVisibility(View.VISIBLE);
					btnNext.setVisibility(View.INVISIBLE);
					frag = fragmentList.get(5);
					((InventoryManageFragment) frag).refreshResultData();
					break;
				}
			}
		});
	}

	/**
	 * Casts each list entry to the fragment type created for that position; any position outside 0
	 * to 6 fails validation.
	 */
	private void validateEachForm(int whichForm) {
		Fragment frag;
		switch (whichForm) {
		case 0:
			frag = fragmentList.get(0);
			isValidateFlag = ((DistributorBoardFragment) frag).isValidateAllFields();
			break;
		case 1:
			frag = fragmentList.get(1);
			isValidateFlag = ((InfraStructureFragment) frag).isValidateAllFields();
			break;
		case 2:
			frag = fragmentList.get(2);
			isValidateFlag = ((MaintenanceFragment) frag).isValidateAllFields();
			break;
		case 3:
			frag = fragmentList.get(3);
			isValidateFlag = ((StorageFragment) frag).isValidateAllFields();
			break;
		case 4:
			frag = fragmentList.get(4);
			isValidateFlag = ((HandlingFragment) frag).isValidateAllFields();
			break;
		case 5:
			frag = fragmentList.get(5);
			isValidateFlag = ((InventoryManageFragment) frag).isValidateAllFields();
			break;
		case 6:
			frag = fragmentList.get(6);
			isValidateFlag = ((DairyProductsFragment) frag).isValidateAllFields();
			break;
		default:
			isValidateFlag = false;
			break;
		}
	}

	/**
	 * Moves back one page with animation; on the first page it does nothing.
	 */
	public void onPrevButtonClick(View view) {
		if (currentItem != 0) {
			mViewPager.setCurrentItem(currentItem - 1, true);
		}
	}

	public void onNextButtonClick(View view) {
		// Validation runs on the current page before the move; a failing form shows a toast and
		// the pager stays where it is.
		validateEachForm(currentItem);
		if (isValidateFlag) {
			mViewPager.setCurrentItem(currentItem + 1, true);
		} else {
			Toast.makeText(this, "Please Complete the form", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed() {
		// A size of 7 means the last page has been created, so its upload state can be read. While
		// isAuditDataAvailable is true, leaving is refused with a toast.
		if (fragmentList.size() == 7) {
			Fragment frag = fragmentList.get(6);
			if (((DairyProductsFragment) frag).isAuditDataAvailable) {
				Toast.makeText(this, "Please wait while uploading data...", Toast.LENGTH_LONG).show();
			} else {
				startActivity(new Intent(this, SelectDistributor.class));
				overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
				finish();
			}
		} else {
			startActivity(new Intent(this, SelectDistributor.class));
			overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			finish();
		}
	}

	/**
	 * Inflates fragment_main and stores its section number in its arguments under section_number.
	 */
	public static class PlaceholderFragment extends Fragment {

		private static final String ARG_SECTION_NUMBER = "section_number";

		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main, container, false);
			return rootView;
		}

	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * The pager calls this only for a position that has no existing fragment, so each position
		 * normally appends once. A position outside 0 to 6 returns a plain empty Fragment.
		 */
		@Override
		public Fragment getItem(int position) {

			fragment = new Fragment();
			switch (position) {
			case 0:
				fragment = DistributorBoardFragment.newInstance(MainActivity.this);
				fragmentList.add(fragment);
				break;

			case 1:
				fragment = InfraStructureFragment.newInstance(MainActivity.this);
				fragmentList.add(fragment);
				break;

			case 2:
				fragment = MaintenanceFragment.newInstance(MainActivity.this);
				fragmentList.add(fragment);
				break;

			case 3:
				fragment = StorageFragment.newInstance(MainActivity.this);
				fragmentList.add(fragment);
				break;

			case 4:
				fragment = HandlingFragment.newInstance(MainActivity.this);
				fragmentList.add(fragment);
				break;

			case 5:
				fragment = InventoryManageFragment.newInstance(MainActivity.this);
				fragmentList.add(fragment);
				break;

			case 6:
				fragment = DairyProductsFragment.newInstance(MainActivity.this);
				fragmentList.add(fragment);
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Show 7 total pages.
			return 7;
		}

	}
}
