/*
 * Shows one ticket for the current table as a product browser and an order list, both rebuilt from
 * state held on the shared application object. In landscape both panes are visible at once. In
 * portrait two tab buttons switch between them, and the State field decides which of
 * setProductsView and setOrdersView rebuild anything. Order rows open option, edit and split
 * dialogs whose actions call the app and then rebuild the list. A lock mode for customers hides
 * the footer and options button and restricts order actions; leaving it needs a numeric code that
 * the app accepts.
 */
package newhotel.waitress.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import newhotel.waitress.adapters.MenuAdapter;
import newhotel.waitress.adapters.MenuTabAdapter;
import newhotel.waitress.models.Category;
import newhotel.waitress.models.Order;
import newhotel.waitress.models.Product;
import newhotel.waitress.models.Ticket;
import newhotel.waitress.utils.ApplicationMode;
import newhotel.waitress.utils.TicketViewState;

import software.fenlevel.com.pocket.pos.R;

public class TicketActivity extends Activity {

	protected MyApp app;
	/**
	 * Decides which panes the rebuild methods touch: State_All in landscape, or State_Products or
	 * State_Orders in portrait after the matching tab is pressed.
	 */
	protected TicketViewState State;
	/**
	 * Read once in onCreate; it picks the layout and whether the tab buttons are wired at all.
	 */
	protected int Orientation;

	/**
	 * Writes a marker key so onCreate can tell it is being recreated. Only the key's presence is
	 * checked there; the "Ok" value is never read.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("FromTicket", "Ok");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (MyApp) getApplication();

		// On recreation the old instance's onDestroy has already passed null to SetCurrentTicket,
		// so the ticket is restored from app.PreviousTicket. This has to happen before the header
		// below reads app.CurrentTicket.Description.
		if(savedInstanceState!=null)
			if(savedInstanceState.containsKey("FromTicket")){
				app.SetCurrentTicket(app.PreviousTicket, false);
			}

		Orientation = getResources().getConfiguration().orientation;

		// Landscape shows products and orders side by side, so both rebuild methods act. Portrait
		// starts on the products tab, so the first setOrdersView call at the end of onCreate
		// builds nothing.
		if (Orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.products_landscape_view);
			State = TicketViewState.State_All;
		} else {
			setContentView(R.layout.products_portrait_view);
			State = TicketViewState.State_Products;

			Button Bproducts = (Button) findViewById(R.id.b_tabproducts);
			Bproducts.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((LinearLayout) findViewById(R.id.ll_orders)).setVisibility(LinearLayout.GONE);
					((LinearLayout) findViewById(R.id.ll_products)).setVisibility(LinearLayout.VISIBLE);
					// State is set before the rebuild because setProductsView returns without
					// doing anything unless State allows products.
					State = TicketViewState.State_Products;
					setProductsView();
				}
			});

			Button Borders = (Button) findViewById(R.id.b_taborders);
			Borders.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((LinearLayout) findViewById(R.id.ll_orders)).setVisibility(LinearLayout.VISIBLE);
					((LinearLayout) findViewById(R.id.ll_products)).setVisibility(LinearLayout.GONE);
					// Same ordering as the products tab: setOrdersView only rebuilds once State is
					// State_Orders.
					State = TicketViewState.State_Orders;
					setOrdersView();
				}
			});
		}

		// Each new instance starts with plain order rows, whatever multi-select state the app kept
		// from an earlier screen.
		app.Orders_MultiSelect = false;

		TextView ticket = (TextView) findViewById(R.id.tv_currentTicket);
		// A null or empty description falls back to the "New Ticket" label.
		ticket.setText(
				app.CurrentTicket.Description != null && !app.CurrentTicket.Description.isEmpty()
						? app.CurrentTicket.Description
						: "New Ticket");

		TextView table = (TextView) findViewById(R.id.tv_currentTable);
		// The underline spans the whole description, from 0 to its length, marking the table name
		// as tappable; tapping it closes this screen.
		SpannableString content = new SpannableString(app.CurrentTable.Description);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		table.setText(content);

		table.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button cancelTicket = (Button) findViewById(R.id.b_cancelticket);
		cancelTicket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The app builds the confirmation dialog; only its message text and yes/no
				// handlers are set here.
				final Dialog confirmdialog = app.getConfirmationDialog(TicketActivity.this);

				TextView message_place = (TextView) confirmdialog.findViewById(R.id.tv_message);
				String message = "Do you want to cancel this ticket?";
				message_place.setText(message);

				Button yes = (Button) confirmdialog.findViewById(R.id.b_yes);

				yes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The activity closes only when the app reports the cancel succeeded. The
						// dialog is dismissed either way, so a failed cancel leaves the user on
						// the ticket.
						if (app.cancelTicket(app.CurrentTicket)) {
							// Go previous activity
							finish();
						}
						confirmdialog.cancel();
					}
				});

				Button no = (Button) confirmdialog.findViewById(R.id.b_no);
				no.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmdialog.cancel();
					}
				});

				confirmdialog.show();
			}
		});

		Button printTicket = (Button) findViewById(R.id.b_printticket);
		printTicket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Printing is handed entirely to the app; the view is not rebuilt afterwards.
				app.printTicket(app.CurrentTicket);
			}
		});

		// The send button only closes the activity; no app call is made from this handler.
		Button submitTicket = (Button) findViewById(R.id.b_sendticket);
		submitTicket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Go previous activity
				finish();
			}
		});

		ImageButton options = (ImageButton) findViewById(R.id.b_options);
		options.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// GetOptionsDialog only builds the dialog, so its close, logout and lock buttons
				// are wired here before show is called at the end.
				final Dialog optionsdialog = GetOptionsDialog(TicketActivity.this);

				ImageButton close = (ImageButton) optionsdialog.findViewById(R.id.b_close);
				close.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						optionsdialog.cancel();
					}
				});
				
				// Logout finishes only this activity and leaves the options dialog open while the
				// activity closes.
				Button logout = (Button) optionsdialog.findViewById(R.id.b_logout);
				logout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						finish();
					}
				});
				
				Button lock = (Button) optionsdialog.findViewById(R.id.b_lock);
				lock.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The options dialog is dismissed first so the lock dialog is not stacked
						// on top of it.
						optionsdialog.cancel();
						final Dialog lock = app.GetLockDialog(TicketActivity.this);
						
						ImageButton close = (ImageButton) lock.findViewById(R.id.b_close);
						close.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								lock.cancel();
							}
						});
						
						Button b_lock = (Button) lock.findViewById(R.id.b_lock);
						b_lock.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								
								EditText code = (EditText) lock.findViewById(R.id.et_code);
								// Blank or whitespace-only input, or a number too long for an int,
								// is ignored. Only a true response from the app enters lock mode
								// and closes the dialog.
								if(!code.getText().toString().trim().isEmpty()){
									int codeValue;
									try {
										codeValue=Integer.parseInt(code.getText().toString().trim());
									} catch (NumberFormatException e) {
										return;
									}
									// The app alone decides whether the code is accepted; a false
									// result keeps the dialog open so another code can be typed.
									boolean response = app.ofUi_BeginLockForCustomers(codeValue);
									
									if(response==true){
										EnterInLockForCustomersMode();
										lock.cancel();
									}								
								}
							}
						});
						lock.show();
					}
				});
				
				optionsdialog.show();
			}
		});

		// If the app is already in lock mode, for example after the activity is recreated, the
		// locked layout is applied again. That path rebuilds both panes once here and again on the
		// two calls below.
		if (app.UserMode == ApplicationMode.LockForCustomersMode) {
			EnterInLockForCustomersMode();
		}

		// Both rebuilds are called, but each checks State, so in portrait only the products pane
		// is filled at this point.
		setProductsView();
		setOrdersView();
	}


	/**
	 * Clears the app's current ticket when the activity goes away; onCreate depends on
	 * PreviousTicket to restore it after a configuration change.
	 */
	@Override
	protected void onDestroy() {
		app.SetCurrentTicket(null, false);
		super.onDestroy();
	}

	/**
	 * Submits the current ticket through the app, makes the returned ticket current, and rebuilds
	 * the order list. Between steps it appends elapsed-realtime stamps to a string, with segments
	 * labelled 3.1 to 3.4. Each segment shows the milliseconds since the previous stamp, followed
	 * by the current stamp.
	 */
	public void SubmitTicket() {

		long ms=SystemClock.elapsedRealtime();
		long prevms=ms;
		// The first segment always shows 0, because prevms was just set equal to ms.
		String log="==(3.1:"+Long.toString(ms-prevms)+")=> "+Long.toString(ms);

		Ticket newTicket = app.submitTicket(app.CurrentTicket);

		prevms=ms;
        ms=SystemClock.elapsedRealtime();
        log+="==(3.2:"+Long.toString(ms-prevms)+")=> "+Long.toString(ms);

		app.SetCurrentTicket(newTicket, true);

		prevms=ms;
        ms=SystemClock.elapsedRealtime();
        log+="==(3.3:"+Long.toString(ms-prevms)+")=> "+Long.toString(ms);

		setOrdersView();

		prevms=ms;
        ms=SystemClock.elapsedRealtime();
        log+="==(3.4:"+Long.toString(ms-prevms)+")=> "+Long.toString(ms);
	}

	/**
	 * Does nothing while portrait is on the orders tab. ProductsPage 1 shows the single menu at
	 * app.MenuPosition; any other value, including 0, shows the grid of menus.
	 */
	public void setProductsView() {

		if (State == TicketViewState.State_Products || State == TicketViewState.State_All) {

			LinearLayout products = (LinearLayout) findViewById(R.id.ll_products);

			switch (app.ProductsPage) {
			case 1:
				// The pane is emptied before adding, so repeated rebuilds never stack two menu
				// views.
				products.removeAllViews();
				products.addView(getSingleMenuView(app.MenuPosition));
				break;

			default:
				products.removeAllViews();
				products.addView(getMenusView());
				break;
			}
		}
	}

	/**
	 * Rebuilds the whole order table from the app's current orders each time it is called. Every
	 * order action below calls it again, so rows, listeners and checkboxes are never updated in
	 * place.
	 */
	public void setOrdersView() {

		if (State == TicketViewState.State_Orders || State == TicketViewState.State_All) {
			ArrayList<Order> orders = app.ofUi_getTicketOrders();

			TableLayout t_orders = (TableLayout) findViewById(R.id.t_orders);
			// Keeps child 0, the row from the layout, and drops every order row from the last
			// build. For example, with 5 children it removes 4, starting at index 1.
			t_orders.removeViews(1, t_orders.getChildCount() - 1);

			LinearLayout ll_multioptions = (LinearLayout) findViewById(R.id.ll_ordermultioptionscontainer);
			if (app.Orders_MultiSelect) {
				ll_multioptions.setVisibility(LinearLayout.VISIBLE);
			} else {
				ll_multioptions.setVisibility(LinearLayout.GONE);
			}

			TextView subtotal = (TextView) findViewById(R.id.tv_subtotal);
			// The subtotal comes from the app already computed; only the "$" prefix is added here.
			subtotal.setText("$" + app.ofUi_getCurrentTicketSubTotal());

			final CheckBox modifyAll = (CheckBox) findViewById(R.id.chb_ordercheck);
			// The select-all box is hidden on every rebuild and shown again only in multi-select
			// mode.
			modifyAll.setVisibility(LinearLayout.INVISIBLE);

			final LayoutInflater inflater = LayoutInflater.from(this);

			if (app.Orders_MultiSelect) {
				modifyAll.setVisibility(LinearLayout.VISIBLE);

				// Toggling select-all only stores the flag and rebuilds. The row loop then adds
				// every order to the selection or removes it according to AllOrdersMark.
				modifyAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						app.AllOrdersMark = isChecked;
						setOrdersView();
					}
				});

				ImageButton m_cancelorder = (ImageButton) findViewById(R.id.b_ordercancel);
				ImageButton m_send = (ImageButton) findViewById(R.id.b_ordersend);
				ImageButton m_cancelsend = (ImageButton) findViewById(R.id.b_ordercancelsend);
				ImageButton m_endmultimode = (ImageButton) findViewById(R.id.b_endmultimode);

				m_endmultimode.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						app.Orders_MultiSelect = false;
						setOrdersView();
					}
				});

				m_cancelorder.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The app may hand back a different ticket after cancelling orders. The
						// current ticket is switched only when the result is non-null and not the
						// same object.
						Ticket newTicket = app.cancelSelectedOrders();
						app.Orders_MultiSelect = false;
						if (newTicket != null && newTicket != app.CurrentTicket) {
							app.SetCurrentTicket(newTicket, true);
						}

						setOrdersView();
					}
				});

				m_send.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						app.sendSelectedOrders();
						// Each multi-select action leaves multi-select mode before rebuilding, so
						// the list returns to plain rows with single-order dialogs.
						app.Orders_MultiSelect = false;

						setOrdersView();
					}
				});

				m_cancelsend.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						app.cancelDeliverySelectedOrders();
						app.Orders_MultiSelect = false;

						setOrdersView();
					}
				});

			}

			// Builds one inflated row per order, in the order the app returns them; an empty list
			// leaves only the layout's first row.
			for (int i = 0; i < orders.size(); i++) {

				final Order current = orders.get(i);

				final View row = inflater.inflate(R.layout.row_order, null);

				TableRow container = (TableRow) row.findViewById(R.id.tr_ordercontainer);
				// Even indexes are white and odd ones transparent: row 0 white, row 1 transparent,
				// row 2 white.
				int color = (i % 2 == 0) ? Color.WHITE : Color.TRANSPARENT;
				container.setBackgroundColor(color);

				// Tap and long-press handlers are attached only outside multi-select, so in that
				// mode rows respond only through their checkboxes.
				if (!app.Orders_MultiSelect) {

					container.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Lock mode is checked when the row is tapped, so customers get the
							// reduced dialog even if the row was built before locking.
							if (app.UserMode == ApplicationMode.LockForCustomersMode) {
								final Dialog options = GetOrdersOptionsForCustomersDialog(TicketActivity.this);

								ImageButton close = (ImageButton) options.findViewById(R.id.b_close);
								close.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										options.cancel();
									}
								});

								// For customers, the edit dialog allows only quantity changes; its
								// cancel, send, undo-send and split buttons are hidden further
								// down.
								Button edit = (Button) options.findViewById(R.id.b_orderedit);
								edit.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										final Dialog ordersEdit = GetEditOrderDialog(TicketActivity.this);

										ImageButton close = (ImageButton) ordersEdit.findViewById(R.id.b_close);
										close.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												// Closing the edit dialog rebuilds the list so
												// quantity changes made inside it appear in the
												// rows.
												ordersEdit.cancel();
												setOrdersView();
											}
										});

										final TextView tv_productName = (TextView) ordersEdit
												.findViewById(R.id.tv_productName);
										final TextView tv_productPrice = (TextView) ordersEdit
												.findViewById(R.id.tv_productprice);
										final TextView tv_productDescription = (TextView) ordersEdit
												.findViewById(R.id.tv_productDescription);

										// The product is looked up by the hash code of the order's
										// Producto_Id; the name, price and description shown come
										// from that product.
										Product prod = app.ofUi_getProduct(current.Producto_Id.getHashCode());

										tv_productName.setText(prod.Name);
										tv_productPrice.setText("$" + prod.Price);
										tv_productDescription.setText(prod.Description);

										final TextView tv_productQuantity = (TextView) ordersEdit
												.findViewById(R.id.tv_productQuantity);
										tv_productQuantity.setText("" + current.Quantity);

										ImageButton up = (ImageButton) ordersEdit.findViewById(R.id.ib_numeric_up);
										up.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												// The label is refreshed from current.Quantity after
												// the app call, so it shows whatever quantity the
												// app actually stored.
												app.ofUi_editOrderQuantity(current, current.Quantity + 1);
												tv_productQuantity.setText("" + current.Quantity);
											}
										});

										ImageButton down = (ImageButton) ordersEdit.findViewById(R.id.ib_numeric_down);
										down.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												// Decreasing stops at 1; removing an order is a
												// separate action that customers do not have.
												if (current.Quantity > 1) {
													app.ofUi_editOrderQuantity(current, current.Quantity - 1);
													tv_productQuantity.setText("" + current.Quantity);
												}
											}
										});

										Button cancelorder = (Button) ordersEdit.findViewById(R.id.b_ordercancel);
										Button send = (Button) ordersEdit.findViewById(R.id.b_ordersend);
										Button closesend = (Button) ordersEdit.findViewById(R.id.b_ordercancelsend);
										Button split = (Button) ordersEdit.findViewById(R.id.b_ordersplit);

										cancelorder.setVisibility(LinearLayout.GONE);
										send.setVisibility(LinearLayout.GONE);
										closesend.setVisibility(LinearLayout.GONE);
										split.setVisibility(LinearLayout.GONE);

										ordersEdit.show();
										// The edit dialog is shown before the options dialog is
										// dismissed, so the user moves straight from one to the
										// other.
										options.cancel();
									}
								});

								options.show();
							} else {
								// Staff get the full options dialog: edit, plus direct cancel,
								// send and undo-send for this order.
								final Dialog options = GetOrdersOptionsDialog(TicketActivity.this);

								ImageButton close = (ImageButton) options.findViewById(R.id.b_close);
								close.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										options.cancel();
									}
								});

								Button edit = (Button) options.findViewById(R.id.b_orderedit);
								edit.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {

										final Dialog ordersEdit = GetEditOrderDialog(TicketActivity.this);

										ImageButton close = (ImageButton) ordersEdit.findViewById(R.id.b_close);
										close.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												ordersEdit.cancel();
												setOrdersView();
											}
										});

										final TextView tv_productName = (TextView) ordersEdit
												.findViewById(R.id.tv_productName);
										final TextView tv_productPrice = (TextView) ordersEdit
												.findViewById(R.id.tv_productprice);
										final TextView tv_productDescription = (TextView) ordersEdit
												.findViewById(R.id.tv_productDescription);

										Product prod = app.ofUi_getProduct(current.Producto_Id.getHashCode());

										tv_productName.setText(prod.Name);
										tv_productPrice.setText("$" + prod.Price);
										tv_productDescription.setText(prod.Description);

										final TextView tv_productQuantity = (TextView) ordersEdit
												.findViewById(R.id.tv_productQuantity);
										tv_productQuantity.setText("" + current.Quantity);

										ImageButton up = (ImageButton) ordersEdit.findViewById(R.id.ib_numeric_up);
										up.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												app.ofUi_editOrderQuantity(current, current.Quantity + 1);
												tv_productQuantity.setText("" + current.Quantity);
											}
										});

										ImageButton down = (ImageButton) ordersEdit.findViewById(R.id.ib_numeric_down);
										down.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (current.Quantity > 1) {
													app.ofUi_editOrderQuantity(current, current.Quantity - 1);
													tv_productQuantity.setText("" + current.Quantity);
												}
											}
										});

										Button cancelorder = (Button) ordersEdit.findViewById(R.id.b_ordercancel);
										cancelorder.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												// Removing an order may produce a different ticket
												// from the app, handled the same way as in the
												// multi-select cancel.
												Ticket newTicket = app.ofUi_RemoveOrder(current);
												if (newTicket != null && newTicket != app.CurrentTicket) {
													app.SetCurrentTicket(newTicket, true);
												}
												setOrdersView();
												ordersEdit.cancel();
											}
										});

										Button send = (Button) ordersEdit.findViewById(R.id.b_ordersend);
										send.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												app.ofUi_sendOrder(current);
												setOrdersView();
												ordersEdit.cancel();
											}
										});

										Button closesend = (Button) ordersEdit.findViewById(R.id.b_ordercancelsend);
										closesend.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												app.ofUi_cancelOrderDelivery(current);
												setOrdersView();
												ordersEdit.cancel();
											}
										});

										Button split = (Button) ordersEdit.findViewById(R.id.b_ordersplit);
										split.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												// One unit cannot be split into two lines.
												if (current.Quantity < 2)
													return;
												// The split dialog is built here rather than by a
												// helper, with the same no-title style and
												// transparent background as the other dialogs.
												final Dialog splitdialog = new Dialog(TicketActivity.this,
														R.style.notitle_style);
												splitdialog.setContentView(R.layout.order_split_dialog);
												splitdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

												final TextView orderquantity = (TextView) splitdialog
														.findViewById(R.id.tv_orderquantity);
												final TextView neworderquantity = (TextView) splitdialog
														.findViewById(R.id.tv_neworderquantity);

												// Splitting starts by moving one unit to the new
												// line and leaving the rest, so a quantity of 5
												// starts as 4 and 1.
												orderquantity.setText("" + (current.Quantity - 1));
												neworderquantity.setText("1");

												SeekBar mSeekBar = (SeekBar) splitdialog.findViewById(R.id.s_spliter);
												// With a maximum of Quantity minus 2, the new line
												// ranges from 1 to Quantity minus 1, and the
												// original never falls below 1. For quantity 5 the
												// maximum is 3; progress 3 gives 5-1-3=1 kept and
												// 3+1=4 moved.
												mSeekBar.setMax(current.Quantity - 2);
												mSeekBar.setProgress(0);

												mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
													
													@Override
													public void onStopTrackingTouch(SeekBar seekBar) {
													}

													@Override
													public void onStartTrackingTouch(SeekBar seekBar) {
													}

													@Override
													public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
														// Both labels are recomputed from progress, so they
														// always add up to the order's quantity before the
														// split.
														orderquantity.setText("" + (current.Quantity - 1 - progress));
														neworderquantity.setText("" + (progress + 1));
													}
												});

												Button cancel = (Button) splitdialog.findViewById(R.id.b_cancel);
												cancel.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														splitdialog.cancel();
													}
												});

												Button split = (Button) splitdialog.findViewById(R.id.b_split);
												split.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														// The split amounts are read back from the two
														// labels, which the seek bar listener keeps in step;
														// the bar itself is not read again.
														int orderQuantityValue = Integer
																.parseInt("" + orderquantity.getText());
														int newOrderQuantityValue = Integer
																.parseInt("" + neworderquantity.getText());
														// The original order is reduced first, then
														// ofUi_addOrderFrom is given the same order and the
														// split-off count.
														app.ofUi_editOrderQuantity(current, orderQuantityValue);
														app.ofUi_addOrderFrom(current, newOrderQuantityValue);
														tv_productQuantity.setText("" + orderQuantityValue);
														// The list is rebuilt and both the split and edit
														// dialogs are closed, returning straight to the
														// order table.
														setOrdersView();
														splitdialog.cancel();
														ordersEdit.cancel();
													}
												});

												splitdialog.show();
											}
										});

										ordersEdit.show();
										options.cancel();
									}
								});

								// These shortcuts act on the order without opening the edit
								// dialog, and close the options dialog after the rebuild.
								Button cancelorder = (Button) options.findViewById(R.id.b_ordercancel);
								cancelorder.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Ticket newTicket = app.ofUi_RemoveOrder(current);
										if (newTicket != null && newTicket != app.CurrentTicket) {
											app.SetCurrentTicket(newTicket, true);
										}
										setOrdersView();
										options.cancel();
									}
								});

								Button send = (Button) options.findViewById(R.id.b_ordersend);
								send.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										app.ofUi_sendOrder(current);
										setOrdersView();
										options.cancel();
									}
								});

								Button closesend = (Button) options.findViewById(R.id.b_ordercancelsend);
								closesend.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										app.ofUi_cancelOrderDelivery(current);
										setOrdersView();
										options.cancel();
									}
								});

								options.show();
							}
						}
					});

					// Long-press is decided when the row is built, so rows built in lock mode
					// never enter multi-select. The lock and unlock methods rebuild the list so
					// the rows pick up the change.
					if (app.UserMode != ApplicationMode.LockForCustomersMode) {
						container.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								// Entering multi-select starts an empty selection and clears
								// select-all, both on the app and on the header checkbox, before
								// the rebuild shows checkboxes.
								app.Orders_MultiSelect = true;
								app.SelectedOrders = new ArrayList<Order>();
								app.AllOrdersMark = false;
								modifyAll.setChecked(false);
								setOrdersView();
								return true;
							}
						});
					}
				}

				TextView count = (TextView) row.findViewById(R.id.tv_ordercount);
				TextView description = (TextView) row.findViewById(R.id.tv_orderdescription);
				TextView price = (TextView) row.findViewById(R.id.tv_orderprice);

				count.setText("" + current.Quantity);
				description.setText(current.Description);

				// The price column shows the product's unit Price, not multiplied by the order's
				// Quantity.
				Product orderProduct = app.ofUi_getProduct(current.Producto_Id.getHashCode());
				price.setText("$" + orderProduct.Price);

				if (app.Orders_MultiSelect) {
					final CheckBox orderMark = (CheckBox) row.findViewById(R.id.chb_ordercheck);
					orderMark.setVisibility(LinearLayout.VISIBLE);
					// The mark is set before the listener is attached, so this call does not fire
					// it; the selection is updated explicitly just below instead.
					orderMark.setChecked(app.AllOrdersMark);

					// Each rebuild resets every row's tick to AllOrdersMark and syncs the
					// selection to match, so single ticks made before a select-all toggle are
					// replaced.
					if (app.AllOrdersMark) {
						app.addOrderToSelection(current);
					} else {
						app.removeOrderFromSelection(current);
					}

					orderMark.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked) {
								app.addOrderToSelection(current);
							} else {
								app.removeOrderFromSelection(current);
							}

						}
					});

				}
				t_orders.addView(row);
			}
		}
	}

	/**
	 * Builds a grid of top-level menus. Tapping one records ProductsPage 1 and its position on the
	 * app, so later calls to setProductsView rebuild the same menu.
	 */
	private View getMenusView() {

		ArrayList<Category> menus = app.ofUi_getMenus();

		View row = LayoutInflater.from(this).inflate(R.layout.menu_view, null);

		GridView menu = (GridView) row.findViewById(R.id.gv_menus);

		menu.setAdapter(
				new MenuAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, menus));

		menu.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View row, int position, long arg3) {
				app.ProductsPage = 1;
				app.MenuPosition = position;
				// The single-menu view replaces the grid directly here rather than through
				// setProductsView, so it appears even when State is not checked.
				LinearLayout products = (LinearLayout) findViewById(R.id.ll_products);
				products.removeAllViews();
				products.addView(getSingleMenuView(position));
			}
		});


		return row;
	}

	/**
	 * The position indexes into a fresh call to ofUi_getMenus, which must return the same ordering
	 * the grid used. Level-2 categories become buttons, and each button loads its level-3
	 * categories into the list.
	 */
	private View getSingleMenuView(int position) {
		ArrayList<Category> cat2 = app.ofUi_getCategoriesLevel2(app.ofUi_getMenus().get(position).Id);

		LayoutInflater inflater = LayoutInflater.from(this);
		final View row = inflater.inflate(R.layout.cat2_view, null);

		ImageView backToMenu = (ImageView) row.findViewById(R.id.ib_backtoMenu);
		backToMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back resets ProductsPage to 0, so later rebuilds show the grid again.
				app.ProductsPage = 0;
				LinearLayout products = (LinearLayout) findViewById(R.id.ll_products);
				products.removeAllViews();
				products.addView(getMenusView());
			}
		});

		LinearLayout cat2container = (LinearLayout) row.findViewById(R.id.ll_cat2container);
		// The container is cleared before the category buttons are added, removing any children it
		// has in the cat2_view layout.
		cat2container.removeAllViews();

		for (int i = 0; i < cat2.size(); i++) {
			final Category current = cat2.get(i);

			View singlecat2 = inflater.inflate(R.layout.row_cat2, null);
			Button cat2desc = (Button) singlecat2.findViewById(R.id.b_desc);

			cat2desc.setText(current.Description);
			cat2desc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The list is looked up inside this inflated view, not the activity, so it
					// addresses the copy currently shown in the products pane.
					ListView lv_cat3 = (ListView) row.findViewById(R.id.lv_products);
					
					final ArrayList<Category> cat3 = app.ofUi_getCategoriesLevel3(current.Id);

					lv_cat3.setAdapter(new MenuTabAdapter(TicketActivity.this,
							android.R.layout.simple_list_item_1, android.R.id.text1, cat3,app));

				}
			});
			cat2container.addView(singlecat2);

			// The first level-2 category is shown by default
			if(i==0){
				final ListView lv_cat3 = (ListView) row.findViewById(R.id.lv_products);
				ArrayList<Category> cat3 = app.ofUi_getCategoriesLevel3(current.Id);

				lv_cat3.setAdapter(new MenuTabAdapter(TicketActivity.this,
						android.R.layout.simple_list_item_1, android.R.id.text1, cat3,app));
			}
		}

		return row;
	}

	/**
	 * Builds the ticket options dialog without showing it; the caller wires its buttons and calls
	 * show.
	 */
	public Dialog GetOptionsDialog(Context context) {
		Dialog confirmdialog = new Dialog(context, R.style.notitle_style);
		confirmdialog.setContentView(R.layout.ticketoptions_dialog);
		// A transparent window background lets only the layout's own background show.
		confirmdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return confirmdialog;
	}

	/**
	 * Uses the full-window style instead of the smaller dialog style the other builders use.
	 */
	public Dialog GetEditOrderDialog(Context context) {
		Dialog editorderdialog = new Dialog(context, R.style.notitle_fullwindowstyle);
		editorderdialog.setContentView(R.layout.order_edit_dialog);
		editorderdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return editorderdialog;
	}

	public Dialog GetOrdersOptionsDialog(Context context) {
		Dialog confirmdialog = new Dialog(context, R.style.notitle_style);
		confirmdialog.setContentView(R.layout.orderoptions_dialog);
		confirmdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return confirmdialog;
	}

	/**
	 * The customer variant uses its own layout, which onCreate's row handler expects to contain
	 * close and edit buttons.
	 */
	public Dialog GetOrdersOptionsForCustomersDialog(Context context) {
		Dialog confirmdialog = new Dialog(context, R.style.notitle_style);
		confirmdialog.setContentView(R.layout.orderoptionscustomers_dialog);
		confirmdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return confirmdialog;
	}

	/**
	 * Built the same way as the other dialogs, with the add-ticket layout, and left unshown for
	 * the caller.
	 */
	public Dialog GetCreateTicketDialog(Context context) {
		Dialog addticketdialog = new Dialog(context, R.style.notitle_style);
		addticketdialog.setContentView(R.layout.addticket_dialog);
		addticketdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return addticketdialog;
	}

	/**
	 * Hides the footer and options button and shows help and done. Done opens the app's lock
	 * dialog relabelled for unlocking. Both panes are rebuilt so order rows drop the long-press
	 * and switch to the customer dialog.
	 */
	public void EnterInLockForCustomersMode() {
		LinearLayout footer = (LinearLayout) findViewById(R.id.ll_footer);
		footer.setVisibility(LinearLayout.GONE);

		ImageButton options = (ImageButton) findViewById(R.id.b_options);
		options.setVisibility(LinearLayout.GONE);

		ImageButton help = (ImageButton) findViewById(R.id.b_help);
		ImageButton done = (ImageButton) findViewById(R.id.b_done);

		help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog lock = app.GetLockDialog(TicketActivity.this);

				ImageButton close = (ImageButton) lock.findViewById(R.id.b_close);
				close.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						lock.cancel();
					}
				});

				Button b_lock = (Button) lock.findViewById(R.id.b_lock);
				// The same lock dialog used for locking is reused here, with its button text and
				// icon changed to unlock.
				b_lock.setText("Unlock");
				b_lock.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unlock36, 0, 0, 0);

				b_lock.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText code = (EditText) lock.findViewById(R.id.et_code);
						// Blank input, or a number too long for an int, is ignored. Only a true
						// response leaves lock mode and closes the dialog.
						if (!code.getText().toString().trim().isEmpty()) {
							int codeValue;
							try {
								codeValue = Integer.parseInt(code.getText().toString().trim());
							} catch (NumberFormatException e) {
								return;
							}
							// Only a true result from the app restores the staff layout; a wrong
							// code leaves the dialog open.
							boolean response = app.ofUi_EndLockForCustomers(codeValue);

							if (response == true) {
								EndLockForCustomersMode();
								lock.cancel();
							}
						}
					}
				});

				lock.show();
			}
		});

		help.setVisibility(LinearLayout.VISIBLE);
		done.setVisibility(LinearLayout.VISIBLE);

		setProductsView();
		setOrdersView();
	}

	/**
	 * Reverses EnterInLockForCustomersMode's visibility changes and rebuilds both panes, so rows
	 * regain long-press and the full options dialog.
	 */
	public void EndLockForCustomersMode() {
		LinearLayout footer = (LinearLayout) findViewById(R.id.ll_footer);
		footer.setVisibility(LinearLayout.VISIBLE);

		ImageButton options = (ImageButton) findViewById(R.id.b_options);
		options.setVisibility(LinearLayout.VISIBLE);

		ImageButton help = (ImageButton) findViewById(R.id.b_help);
		ImageButton done = (ImageButton) findViewById(R.id.b_done);

		help.setVisibility(LinearLayout.GONE);
		done.setVisibility(LinearLayout.GONE);

		setProductsView();
		setOrdersView();

	}

	/**
	 * Inflates R.menu.main into the action menu; returning true makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
