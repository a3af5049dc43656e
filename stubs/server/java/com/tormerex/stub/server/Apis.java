// A stand-in for the app's business server: the list of its parts.
package com.tormerex.stub.server;

import java.util.List;

/** Every part of the business server. A new part adds its Api here. */
public final class Apis {

    public static final List<Api> ALL = List.of(
            new StartApi(),
            new MainApi(),
            new HonorApi(),
            new MeApi(),
            new FeedApi(),
            new ContactsApi(),
            new ImApi(),
            new ExamApi(),
            new ApprovalApi(),
            new InstructionApi(),
            new NewsApi(),
            new TrainingApi(),
            new EmailApi(),
            new AttendanceApi(),
            new SignInApi(),
            new PersonnelApi(),
            new InspectionApi(),
            new ReportApi(),
            new RegulationApi(),
            new MailboxApi(),
            new NoticeApi(),
            new CloudDiskApi(),
            new MgmtApi(),
            new WorklogApi(),
            new ScheduleApi(),
            new OpinionApi(),
            new WalletApi(),
            new PerformanceApi(),
            new FoundationApi(),
            new MedalTaskApi());

    private Apis() {}
}
