/*
 * Prepares a book's stored file by checking that it exists, creating a target directory and
 * converting the file according to its type. call() runs runExport, which returns true once
 * exportBook finishes without throwing. The task's priority is overridden to 0.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;

import common.BookConverter;

public class BookImportTask extends BaseTask {
    Book book;


    @Override
    public Object call() throws Exception {
        return runExport();
    }

    public BookImportTask(Context context, Book book) {
        super(context);
        this.book = book;
    }

    /**
     * This method only ever returns true; any failure reaches the caller as an exception from
     * exportBook. The target directory path that exportBook returns is discarded.
     */
    public Boolean runExport() throws Exception {
        exportBook(book);
        return true;
    }

    /**
     * Both paths come from PathUtil for this book, and a missing source file throws before any
     * directory is created. EPUB and PDF are converted by BookConverter into the target directory.
     * TXT is converted by BookDownloadRoboTask.convertTxt. EBK2 and UMD need no step, and any
     * other type throws a RuntimeException after the directory already exists.
     */
    private String exportBook(Book book) throws Exception {
        String sourceFile = PathUtil.getBookPath(book);
        if (!new File(sourceFile).exists()) {
            throw new Exception("源文件:" + sourceFile + "不存在!");
        }
        String targetDir = PathUtil.getTargetDir(book);
        IOUtil.mkDir(targetDir);
        if (book.getBookType() == Book.BookType.EPUB || book.getBookType() == Book.BookType.PDF) {
            BookConverter.convert(sourceFile, targetDir);
        } else if (book.getBookType() == Book.BookType.TXT) {
            BookDownloadRoboTask.convertTxt(sourceFile, book);
        } else if (book.getBookType() == Book.BookType.EBK2 || book.getBookType() == Book.BookType.UMD) {
            //无需处理
        } else {
            throw new RuntimeException("未受支持的书籍格式-3");
        }
        return targetDir;
    }

    @Override
    protected int getPriority() {
        return 0;
    }
}
