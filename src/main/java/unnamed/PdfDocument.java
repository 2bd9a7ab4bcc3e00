/*
 * Wraps an opened PDF renderer with a per-index page cache and hands out pages for rendering. The
 * mode field, fixed at construction, decides which renderer class backs the document and how pages
 * are opened: modes 0 and 1 go through the cache's getOrLoad with a PageLoader, and any other mode
 * reads and fills cache.map directly. Pages are borrowed through openPage2 and given back through
 * releasePage, which also evicts the cached entry for that index; withPage pairs the two around a
 * callback. close empties the cache and then closes the renderer, so it must be the last call.
 */
package unnamed;
import kotlin.jvm.functions.Function1;

import android.content.res.TypedArray;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.PdfRendererPreV;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;
import android.os.ParcelFileDescriptor;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class PdfDocument implements AutoCloseable {
	/**
	 * Selects the renderer class and the page-opening path; the password constructor opens
	 * securely only for 2, and the single-argument constructor always sets 1.
	 */
	public final int mode;
	/**
	 * close and openPage2 cast this to PdfRenderer in modes 0 and 1 and to PdfRendererPreV
	 * otherwise, so a renderer of the other class throws ClassCastException there.
	 */
	public final AutoCloseable renderer;
	/**
	 * Pages keyed by their index, shared by openPage2 and releasePage and emptied by close.
	 */
	public final PageCache cache;
	
	@Override
	public final void close() throws Exception {
		switch (mode) {
			case 0:
				cache.clear();
				((PdfRenderer) renderer).close();
				break;
			case 1:
				cache.clear();
				((PdfRenderer) renderer).close();
				break;
			default:
				cache.clear();
				((PdfRendererPreV) renderer).close();
		}
	}
	
	/**
	 * Returns the page at index, reusing or storing it in the cache only when cached is true. In
	 * the default mode a first call with (3, true) opens page 3, wraps it and stores it under key
	 * 3; a second such call returns that same wrapper; a call with (3, false) always opens a fresh
	 * wrapper the cache never sees, so the caller owns it and must release it.
	 */
	public final PdfPage openPage2(int index, boolean cached) {
		int mode = this.mode;
		PageCache cache = this.cache;
		switch (mode) {
			case 0:
				PageLoader pageLoader;
				// The PageLoader carries this document, the index and the mode, and getOrLoad
				// decides from cached whether to use it.
				pageLoader = new PageLoader(this, index, 0);
				return cache.getOrLoad(index, cached, pageLoader);
			case 1:
			    pageLoader = new PageLoader(this, index, 1);
			    return cache.getOrLoad(index, cached, pageLoader);
			default:
				AutoCloseable closeable = this.renderer;
				ConcurrentHashMap map = cache.map;
				PdfPage result;
				if (!cached) {
					PdfRendererPreV.Page page = ((PdfRendererPreV) closeable).openPage(index);
					// requireNonNull turns a null page from the renderer into a
					// NullPointerException instead of a wrapper around null.
					result = new PdfPageWrapper((PdfRendererPreV.Page) Objects.requireNonNull(page));
				} else {
					// The index is boxed to an Integer key; the renderer is asked for the page
					// only on a miss, and the new wrapper is kept for later cached calls.
					PdfPage cachedPage = (PdfPage) map.get(index);
					if (cachedPage == null) {
						PdfRendererPreV.Page page = ((PdfRendererPreV) closeable).openPage(index);
						result = new PdfPageWrapper((PdfRendererPreV.Page) Objects.requireNonNull(page));
						map.put(index, result);
					} else {
						result = cachedPage;
					}
				}
				return result;
		}
	}
	
	/**
	 * Opens the document through DocumentOpener with the given password: mode 2 initialises
	 * DocumentOpener and uses openPdfSecure, while every other mode uses openPdf. Both paths start
	 * with an empty PageCache.
	 */
	public PdfDocument(ParcelFileDescriptor parcelFileDescriptor, String password, int mode) {
		this.mode = mode;
		// Throws NullPointerException for a null descriptor before anything is opened.
		parcelFileDescriptor.getClass();
		switch (mode) {
			case 2:
				DocumentOpener.init();
				this.renderer = DocumentOpener.openPdfSecure(parcelFileDescriptor, DocumentOpener.builder().setPassword(password).build());
				this.cache = new PageCache(0);
                return;
			default:
				this.renderer = DocumentOpener.openPdf(parcelFileDescriptor, DocumentOpener.builder().setPassword(password).build());
				this.cache = new PageCache(0);
		}
	}
	
	/**
	 * Opens page i outside the cache, passes it to block and returns block's result, with the
	 * finally block releasing the page even when block throws. Because releasePage also removes
	 * and closes whatever is cached under i, this call evicts a cached page for that index. If
	 * openPage2 itself throws, releasePage still runs with a null page and releases only the
	 * cached entry.
	 */
	public Object withPage(int i, Function1 block) {
		PdfPage pdfPageOpenPage2 = null;
		try {
			pdfPageOpenPage2 = openPage2(i, false);
			return block.invoke(pdfPageOpenPage2);
		} finally {
            releasePage(pdfPageOpenPage2, i);
		}
	}
	
	// Closes the page cached for this index and, if it is a different one, the given page.
	public final void releasePage(PdfPage page, int index) {
		// Checked exceptions from any close call leave through sneakyThrow unchanged rather than
		// wrapped.
		try {
			int mode = this.mode;
			PageCache cache = this.cache;
			// Set once an interrupt is caught while waiting, so shutdownNow runs at most once and
			// the thread's interrupt status can be restored after the wait.
			int interrupted = 0;
			// Each wait lasts up to one day and repeats until the service reports termination.
			TimeUnit unit = TimeUnit.DAYS;
			switch (mode) {
				case 0:
					// The entry is removed before it is released, so it is gone from the cache
					// even if releasing it throws.
					AutoCloseable cached = (PdfPage) cache.map.remove(index);
					if (cached == null) {
					    // With nothing cached under this index only the caller's page is released,
					    // and a null page means there is nothing to do.
					    if (page != null) {
							// Release is chosen by runtime type: AutoCloseable is closed,
							// ExecutorService shut down, TypedArray recycled,
							// MediaMetadataRetriever and MediaDrm released, and anything else is
							// only logged.
							if (page instanceof AutoCloseable) {
								((AutoCloseable) page).close();
							} else if (page instanceof ExecutorService) {
								ExecutorService executorService = (ExecutorService) page;
								// The shared common pool is never shut down here.
								if (executorService != ForkJoinPool.commonPool()) {
							        boolean isTerminated = executorService.isTerminated();
							        if (!isTerminated) {
							    		executorService.shutdown();
								    	// Loops until awaitTermination returns true; an
								    	// InterruptedException does not end the wait, it only
								    	// triggers shutdownNow the first time.
								    	while (!isTerminated) {
								    		try {
										       	isTerminated = executorService.awaitTermination(1L, unit);
									    	} catch (InterruptedException e) {
									    		if (interrupted == 0) {
										            executorService.shutdownNow();
										            interrupted = 1;
									            }
								            }
								        }
							        	if (interrupted != 0) {
							    	        // Restores the interrupt status swallowed by the catch
							    	        // so callers still see it.
							    	        Thread.currentThread().interrupt();
							            }
						            }
						        }
					        } else if (page instanceof TypedArray) {
						        ((TypedArray) page).recycle();
					        } else if (page instanceof MediaMetadataRetriever) {
						        ((MediaMetadataRetriever) page).release();
				            } else if ((Object) page instanceof MediaDrm) {
						        ((MediaDrm) (Object) page).release();
					        } else {
						        Log2.logUnsupported();
						    }
					    }
					} else {
						// The cached entry is released first, with the same type dispatch used for
						// the caller's page.
						if (cached instanceof AutoCloseable) {
							((AutoCloseable) cached).close();
						} else if (cached instanceof ExecutorService) {
							ExecutorService executorService = (ExecutorService) cached;
							if (executorService != ForkJoinPool.commonPool()) {
							    boolean isTerminated = executorService.isTerminated();
							    if (!isTerminated) {
							        executorService.shutdown();
							        // A separate flag for the cached entry's wait, independent of
							        // the one used later for the caller's page.
							        int interrupted2 = 0;
								    while (!isTerminated) {
								        try {
									        isTerminated = executorService.awaitTermination(1L, unit);
								        } catch (InterruptedException e) {
									        if (interrupted2 == 0) {
										        executorService.shutdownNow();
										        interrupted2 = 1;
									        }
								        }
								    }
								    if (interrupted2 != 0) {
									    Thread.currentThread().interrupt();
								    }
							    }
						    }
						} else if (cached instanceof TypedArray) {
							((TypedArray) cached).recycle();
						} else if (cached instanceof MediaMetadataRetriever) {
							((MediaMetadataRetriever) cached).release();
						} else if (cached instanceof MediaDrm) {
							((MediaDrm) cached).release();
						} else {
							// For a cached entry of an unhandled type the method returns here, so
							// the caller's page is not released on this path.
							Log2.logUnsupported();
							return;
						}
						
						// The caller's page is released too only when it is not the cached one, so
						// a page taken from the cache is closed once: openPage2(3, true) followed
						// by releasePage(thatPage, 3) closes it only through the cached branch
						// above.
						if (!ObjectUtils.equal(page, cached) && page != null) {
							if (page instanceof AutoCloseable) {
								((AutoCloseable) page).close();
							} else if (page instanceof ExecutorService) {
								ExecutorService executorService = (ExecutorService) page;
								if (executorService != ForkJoinPool.commonPool()) {
									boolean isTerminated = executorService.isTerminated();
									if (!isTerminated) {
										executorService.shutdown();
										while (!isTerminated) {
											try {
												isTerminated = executorService.awaitTermination(1L, unit);
											} catch (InterruptedException e) {
												if (interrupted == 0) {
													executorService.shutdownNow();
													interrupted = 1;
												}
											}
										}
										if (interrupted != 0) {
											Thread.currentThread().interrupt();
										}
									}
								}
							} else if (page instanceof TypedArray) {
								((TypedArray) page).recycle();
							} else if (page instanceof MediaMetadataRetriever) {
								((MediaMetadataRetriever) page).release();
							} else if ((Object) page instanceof MediaDrm) {
								((MediaDrm) (Object) page).release();
							} else {
								Log2.logUnsupported();
							}
						}
					}
					return;
			    // Mode 1 releases exactly as mode 0 does; only the page-opening path differs by
			    // mode.
			    case 1:
					AutoCloseable cached2 = (PdfPage) cache.map.remove(index);
					if (cached2 == null) {
						if (page != null) {
							if (page instanceof AutoCloseable) {
							    ((AutoCloseable) page).close();
					        } else if (page instanceof ExecutorService) {
						        ExecutorService executorService = (ExecutorService) page;
						        if (executorService != ForkJoinPool.commonPool()) {
							        boolean isTerminated = executorService.isTerminated();
							        if (!isTerminated) {
										executorService.shutdown();
										while (!isTerminated) {
											try {
												isTerminated = executorService.awaitTermination(1L, unit);
											} catch (InterruptedException e) {
												if (interrupted == 0) {
													executorService.shutdownNow();
													interrupted = 1;
												}
											}
										}
									    if (interrupted != 0) {
											Thread.currentThread().interrupt();
										}
							        }
								}
							} else if (page instanceof TypedArray) {
						        ((TypedArray) page).recycle();
							} else if (page instanceof MediaMetadataRetriever) {
								((MediaMetadataRetriever) page).release();
					        } else if ((Object) page instanceof MediaDrm) {
								((MediaDrm) (Object) page).release();
							} else {
								Log2.logUnsupported();
							}
					    }
					} else {
                        if (cached2 instanceof AutoCloseable) {
						    ((AutoCloseable) cached2).close();
					    } else if (cached2 instanceof ExecutorService) {
					        ExecutorService executorService = (ExecutorService) cached2;
						    if (executorService != ForkJoinPool.commonPool()) {
								boolean isTerminated = executorService.isTerminated();
								if (!isTerminated) {
									executorService.shutdown();
									int interrupted2 = 0;
									while (!isTerminated) {
										try {
											isTerminated = executorService.awaitTermination(1L, unit);
										} catch (InterruptedException e) {
											if (interrupted2 == 0) {
												executorService.shutdownNow();
												interrupted2 = 1;
			    							}
						    			}
								    }
								    if (interrupted2 != 0) {
									    Thread.currentThread().interrupt();
								    }
								}
							}
						} else if (cached2 instanceof TypedArray) {
							((TypedArray) cached2).recycle();
						} else if (cached2 instanceof MediaMetadataRetriever) {
							((MediaMetadataRetriever) cached2).release();
						} else if (cached2 instanceof MediaDrm) {
							((MediaDrm) cached2).release();
						} else {
							Log2.logUnsupported();
							return;
						}
							
						if (!ObjectUtils.equal(page, cached2) && page != null) {
							if (page instanceof AutoCloseable) {
								((AutoCloseable) page).close();
							} else if (page instanceof ExecutorService) {
							    ExecutorService executorService = (ExecutorService) page;
							    if (executorService != ForkJoinPool.commonPool()) {
									boolean isTerminated = executorService.isTerminated();
									if (!isTerminated) {
										executorService.shutdown();
									    while (!isTerminated) {
								    		try {
										       	isTerminated = executorService.awaitTermination(1L, unit);
										    } catch (InterruptedException e) {
									    		if (interrupted == 0) {
										            executorService.shutdownNow();
										            interrupted = 1;
									    	    }
								    	    }
								        }
							            if (interrupted != 0) {
								            Thread.currentThread().interrupt();
							            }
							        }
							    }
							} else if (page instanceof TypedArray) {
							    ((TypedArray) page).recycle();
							} else if (page instanceof MediaMetadataRetriever) {
							    ((MediaMetadataRetriever) page).release();
			        		} else if ((Object) page instanceof MediaDrm) {
							    ((MediaDrm) (Object) page).release();
							} else {
							    Log2.logUnsupported();
							}
						}
					}
					return;
				// Every remaining mode releases in the same way, even though its pages were opened
				// through PdfRendererPreV.
				default:
					AutoCloseable cached3 = (PdfPage) cache.map.remove(index);
					if (cached3 == null) {
					    if (page != null) {
							if (page instanceof AutoCloseable) {
								((AutoCloseable) page).close();
							} else if (page instanceof ExecutorService) {
								ExecutorService executorService = (ExecutorService) page;
								if (executorService != ForkJoinPool.commonPool()) {
							        boolean isTerminated = executorService.isTerminated();
							        if (!isTerminated) {
							    		executorService.shutdown();
								    	while (!isTerminated) {
								    		try {
										       	isTerminated = executorService.awaitTermination(1L, unit);
									    	} catch (InterruptedException e) {
									    		if (interrupted == 0) {
										            executorService.shutdownNow();
										            interrupted = 1;
									            }
								            }
								        }
							        	if (interrupted != 0) {
							    	        Thread.currentThread().interrupt();
							            }
						            }
						        }
					        } else if (page instanceof TypedArray) {
						        ((TypedArray) page).recycle();
					        } else if (page instanceof MediaMetadataRetriever) {
						        ((MediaMetadataRetriever) page).release();
				            } else if ((Object) page instanceof MediaDrm) {
						        ((MediaDrm) (Object) page).release();
					        } else {
						        Log2.logUnsupported();
						    }
					    }
					} else {
						if (cached3 instanceof AutoCloseable) {
							((AutoCloseable) cached3).close();
						} else if (cached3 instanceof ExecutorService) {
							ExecutorService executorService = (ExecutorService) cached3;
							if (executorService != ForkJoinPool.commonPool()) {
							    boolean isTerminated = executorService.isTerminated();
							    if (!isTerminated) {
							        executorService.shutdown();
							        int interrupted2 = 0;
								    while (!isTerminated) {
								        try {
									        isTerminated = executorService.awaitTermination(1L, unit);
								        } catch (InterruptedException e) {
									        if (interrupted2 == 0) {
										        executorService.shutdownNow();
										        interrupted2 = 1;
									        }
								        }
								    }
								    if (interrupted2 != 0) {
									    Thread.currentThread().interrupt();
								    }
							    }
						    }
						} else if (cached3 instanceof TypedArray) {
							((TypedArray) cached3).recycle();
						} else if (cached3 instanceof MediaMetadataRetriever) {
							((MediaMetadataRetriever) cached3).release();
						} else if (cached3 instanceof MediaDrm) {
							((MediaDrm) cached3).release();
						} else {
							Log2.logUnsupported();
							return;
						}
						
						if (!ObjectUtils.equal(page, cached3) && page != null) {
							if (page instanceof AutoCloseable) {
								((AutoCloseable) page).close();
							} else if (page instanceof ExecutorService) {
								ExecutorService executorService = (ExecutorService) page;
								if (executorService != ForkJoinPool.commonPool()) {
								    boolean isTerminated = executorService.isTerminated();
								    if (!isTerminated) {
									    executorService.shutdown();
									    while (!isTerminated) {
										    try {
											    isTerminated = executorService.awaitTermination(1L, unit);
										    } catch (InterruptedException e) {
											    if (interrupted == 0) {
												    executorService.shutdownNow();
												    interrupted = 1;
										        }
									        }
									    }
									    if (interrupted != 0) {
										    Thread.currentThread().interrupt();
									    }
								    }
								}
							} else if (page instanceof TypedArray) {
							    ((TypedArray) page).recycle();
							} else if (page instanceof MediaMetadataRetriever) {
							    ((MediaMetadataRetriever) page).release();
							} else if ((Object) page instanceof MediaDrm) {
							    ((MediaDrm) (Object) page).release();
							} else {
								Log2.logUnsupported();
							}
						}
					}
					return;
			}
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}
	/**
	 * The cast to the type parameter makes the compiler treat the throw as unchecked, so the
	 * original throwable leaves unchanged; the declared return type only lets callers write throw
	 * in front of the call.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
	
	/**
	 * Builds a mode 1 document directly on PdfRenderer with no password; the descriptor is
	 * null-checked first, and any failure from the PdfRenderer constructor, such as an
	 * IOException, is rethrown unchanged.
	 */
	public PdfDocument(ParcelFileDescriptor parcelFileDescriptor) {
		try {
			this.mode = 1;
			parcelFileDescriptor.getClass();
			this.cache = new PageCache(0);
			this.renderer = new PdfRenderer(parcelFileDescriptor);
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}
}
